/*
 * Applies the work-spec charging requirement. hasConstraint reports whether a WorkSpec requires
 * charging. isConstrained takes the Boolean from the battery charging tracker and returns true,
 * holding the work back, while the device is not charging.
 */
package constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.trackers.Trackers;

public class BatteryChargingController extends ConstraintController<Boolean> {

    public BatteryChargingController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isConstrained(@NonNull Boolean isBatteryCharging) {
        return !isBatteryCharging;
    }
}
