package testsupport;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.player.JinPlaybackService;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part around the program's Application. On Android the system creates the content providers that the
 * manifest declares (Firebase's, Facebook's and Picasso's initialise their libraries) before Application.onCreate,
 * and runs one playback service that it binds when the player's MediaController asks for it; Robolectric does
 * neither, so the tests' host does both here (robolectric.properties names this class). media3 keeps session ids
 * process-wide, so the previous test's service is destroyed first. Retrofit answers on the main thread on a device
 * (its Platform picks Android's main executor only when java.vm.name is Dalvik); the host points it there too.
 */
public class HostApplication extends JinFMApplication {
    private static ServiceController<JinPlaybackService> playbackService;

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance())
                        .attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        answerOnMainThread();
        // A device without the Play Store: the billing service can't be bound, so Play billing answers "unavailable".
        Shadows.shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        super.onCreate();
        if (playbackService != null) {
            try {
                playbackService.destroy();
            } catch (IllegalArgumentException receiverOfPreviousApplication) {
                // The player unregisters its receiver from the previous test's Application; its session is released.
            }
        }
        playbackService = Robolectric.buildService(JinPlaybackService.class).create();
        ComponentName service = new ComponentName(this, JinPlaybackService.class);
        for (String action : new String[] {"androidx.media3.session.MediaSessionService",
                "androidx.media3.session.MediaLibraryService"}) {
            Intent intent = new Intent(action).setComponent(service);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, service,
                    playbackService.get().onBind(intent));
        }
    }

    private static void answerOnMainThread() {
        try {
            java.lang.reflect.Field field = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
                    (java.util.concurrent.Executor) main::post);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
