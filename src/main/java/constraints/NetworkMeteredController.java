/*
 * Applies the METERED network-type requirement, using the NetworkState from the network state
 * tracker. On API 26 and above, work is held back unless the network is both connected and
 * metered. Below 26 only the connection is checked, and a debug message notes the narrower check
 * on every evaluation.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

public class NetworkMeteredController extends ConstraintController<NetworkState> {

    /**
     * Tag passed through Logger.tagWithPrefix for the debug message in isConstrained.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(@NonNull NetworkState networkState) {
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        } else {
            return !(networkState.isConnected() && networkState.isMetered());
        }
    }
}
