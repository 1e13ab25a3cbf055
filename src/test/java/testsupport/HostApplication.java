package testsupport;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.player.JinPlaybackService;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import java.security.Security;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part around the program's Application. On Android the system creates the content providers that the
 * manifest declares (Firebase's, Facebook's and Picasso's initialise their libraries) before Application.onCreate,
 * and runs one playback service that it binds when the player's MediaController asks for it; Robolectric does
 * neither, so the tests' host does both here (robolectric.properties names this class). media3 keeps session ids
 * process-wide, so the previous test's service is destroyed first. Retrofit answers on the main thread on a device
 * (its Platform picks Android's main executor only when java.vm.name is Dalvik); the host points it there too.
 * It also gives what a phone with the Play Store has and Robolectric lacks: the Android Keystore (SoftwareKeyStore,
 * a new one for each Application, as the app's data starts empty), the Play Store's install-referrer service answering
 * an organic install, and a connected Wi-Fi network as the active one (Robolectric's is a mobile one on EDGE).
 */
public class HostApplication extends JinFMApplication {
    private static ServiceController<JinPlaybackService> playbackService;

    @Override
    public void onCreate() {
        // A fresh Android Keystore for this Application, and a phone at home: the active network is Wi-Fi.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new SoftwareKeyStore());
        Shadows.shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, true));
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
        installPlayStore();
        // The Play Store's billing service can't be bound, so Play billing answers "unavailable".
        Shadows.shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // As on a device, unbinding a connection does not call its onServiceDisconnected (Robolectric's default does):
        // billing unbinds the last attempt's connection on each new attempt, and that listener's page may be gone.
        Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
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

    /** The playback service that this Application's media controllers bind to. */
    public static ServiceController<JinPlaybackService> playbackService() {
        return playbackService;
    }

    /** The Play Store at a version that the installreferrer library takes; its referrer service: an organic install. */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 84_000_000;
        Shadows.shadowOf(getPackageManager()).installPackage(store);
        ComponentName referrer = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        Shadows.shadowOf(getPackageManager()).addServiceIfNotPresent(referrer);
        Shadows.shadowOf(getPackageManager()).addIntentFilterForService(referrer, new IntentFilter(action));
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(referrer), referrer, new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", "utm_source=google-play&utm_medium=organic");
                        return details;
                    }
                });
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
