package testsupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tests' waits for answers that background work posts to the main looper. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main looper until the condition holds (or the time is up) and returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * As idleUntil, with the main looper's clock moving on too (20 ms a step), so that frames (layout), timers and
     * delayed posts run.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
