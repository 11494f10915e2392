/*
 * Generic over the tracker's state type T: subclasses answer two questions, and
 * isWorkSpecConstrained combines their answers with the tracker's current state.
 */
package constraints;

import androidx.annotation.NonNull;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Base of the constraint gates: a subclass says whether a WorkSpec carries its constraint and
 * whether a tracker state fails it.
 */
public abstract class ConstraintController<T> {

    /**
     * Source of the state value; its type fixes T for the subclass.
     */
    private final ConstraintTracker<T> tracker;

    ConstraintController(@NonNull ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean hasConstraint(@NonNull WorkSpec workSpec);

    abstract boolean isConstrained(@NonNull T value);

    /**
     * True when the WorkSpec has this controller's constraint and the tracker's current state does
     * not meet it, so the work must wait.
     */
    public boolean isWorkSpecConstrained(@NonNull WorkSpec workSpec) {
        // hasConstraint is checked first, so the tracker is not read for work that lacks this
        // constraint.
        return hasConstraint(workSpec) && isConstrained(tracker.getInitialState());
    }
}
