/*
 * Applies the UNMETERED requirement to work specs, and on API 30 and above also
 * TEMPORARILY_UNMETERED. isConstrained needs no API check: work is held while the network is
 * disconnected or metered, so only a connected, unmetered network lets it run.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // UNMETERED, or TEMPORARILY_UNMETERED on API 30 and above
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(@NonNull NetworkState networkState) {
        // Equivalent to !(connected && !metered).
        return !networkState.isConnected() || networkState.isMetered();
    }
}
