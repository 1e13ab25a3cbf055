package testsupport;

import android.content.ComponentName;
import android.content.Intent;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.player.JinPlaybackService;
import com.google.firebase.FirebaseApp;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part around the program's Application. On Android, firebase-common's FirebaseInitProvider (declared in
 * the manifest) initialises Firebase before Application.onCreate, and the system binds the playback service when the
 * player's MediaController asks for it; Robolectric runs no providers and binds no services, so the tests' host does
 * both here (robolectric.properties names this class).
 */
public class HostApplication extends JinFMApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
        ComponentName service = new ComponentName(this, JinPlaybackService.class);
        for (String action : new String[] {"androidx.media3.session.MediaSessionService",
                "androidx.media3.session.MediaLibraryService"}) {
            Intent intent = new Intent(action).setComponent(service);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, service,
                    Robolectric.buildService(JinPlaybackService.class, intent).create().get().onBind(intent));
        }
    }
}
