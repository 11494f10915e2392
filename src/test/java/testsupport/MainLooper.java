/*
 * Polls a condition in Robolectric tests: the main looper is drained once, then each round sleeps
 * 5 ms so other threads can work and runs the looper's tasks due in the next 10 ms, for at most 20
 * seconds of wall time.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper's tasks, moving its clock on 10 ms at a time, until a condition holds while
 * background work goes on.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Rechecked after the loop, so a condition met in the final round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
