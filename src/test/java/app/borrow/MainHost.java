package app.borrow;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.galmebex.jinfm.ui.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import testsupport.StandIn;

/**
 * The start that the purchase tests share: the Remote Config template that MainActivity's HomeViewModel fetches
 * (b_disabled must be a JSON object), then MainActivity as the launcher; and the wait for answers of the server.
 */
public final class MainHost {
    private MainHost() {
    }

    public static MainActivity start() {
        StandIn.server().put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
