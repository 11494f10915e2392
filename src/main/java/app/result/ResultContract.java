package app.result;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Returns a result that is available without launching anything, or {@code null} if there is none.
     * By default there is none.
     *
     * @param context Context for checking the result synchronously
     * @param input   I input to check the result for synchronously
     * @return {@link SynchronousResult} holding the result, or {@code null}
     */
    public SynchronousResult<O> getSynchronousResult(Context context, I input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    /**
     * The wrapper tells "result is null" apart from "no result"; value itself may be null.
     */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public final T getValue() {
            return this.value;
        }
    }

}
