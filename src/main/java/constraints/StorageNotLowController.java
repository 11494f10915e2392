/*
 * Applies the work-spec storage-not-low requirement. hasConstraint reports whether a WorkSpec asks
 * for it. isConstrained takes the Boolean from the storage-not-low tracker and returns true,
 * holding the work back, while storage is low.
 */
package constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.trackers.Trackers;

public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isConstrained(@NonNull Boolean isStorageNotLow) {
        return !isStorageNotLow;
    }
}
