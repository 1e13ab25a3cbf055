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

    /**
     * Retrofit answers on the main thread on a device (its Platform picks Android's main executor only when
     * java.vm.name is Dalvik); under Robolectric it answers on OkHttp's thread. Pages whose answers build views
     * (ChannelFragment's pager) need the device's behaviour: point Retrofit's executor at the main looper.
     */
    public static void answerOnMainThread() throws Exception {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        setAnswerExecutor(main::post);
    }

    /** Gives Retrofit back the executor it chose itself, so that later tests in the JVM see the usual behaviour. */
    public static void answerAsBefore() throws Exception {
        if (chosenSaved) setAnswerExecutor(chosenExecutor);
    }

    private static java.util.concurrent.Executor chosenExecutor;
    private static boolean chosenSaved;

    private static void setAnswerExecutor(java.util.concurrent.Executor executor) throws Exception {
        java.lang.reflect.Field field = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
        java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(field);
        long offset = unsafe.staticFieldOffset(field);
        if (!chosenSaved) {
            chosenExecutor = (java.util.concurrent.Executor) unsafe.getObjectVolatile(base, offset);
            chosenSaved = true;
        }
        unsafe.putObjectVolatile(base, offset, executor);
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
