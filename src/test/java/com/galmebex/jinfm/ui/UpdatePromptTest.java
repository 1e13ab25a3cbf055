/*
 * Checks the update prompt MainActivity shows after its versions request: the config from the stub
 * server is compared with the app's version code. The first activity gets versionCode 130 and must
 * show a ReminderDialog under the tag "update_dialog". A second activity gets 129 and must show
 * none. After its versions request and home fragment appear, it is run one more second before the
 * check, so a late dialog would have time to be added.
 */
package com.galmebex.jinfm.ui;

import static com.galmebex.jinfm.ui.StartUpLoadTest.runUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import app.promo.ReminderDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.galmebex.jinfm.R;
import stubserver.StubServer;
import testsupport.StandIn;

/**
 * On resume MainActivity runs UpdateChecker; the update dialog shows only when the configured latest version
 * code is above the app's (the manifest's version code, 129).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    /**
     * Path of the versions config that each start requests and the test replaces between the two
     * activities.
     */
    private static final String VERSIONS = "prod.backend.example/ear/public/api/mobile/v1/versions/android";
    private final StubServer server = StandIn.server();

    @Test
    public void aNewerVersionIsOfferedAndTheSameVersionIsNot() {
        server.put(VERSIONS, config(130));
        MainActivity activity = start();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertTrue(dialog instanceof ReminderDialog);

        server.put(VERSIONS, config(129));
        // Clearing the log lets the wait below match the second activity's versions request, not
        // the first's.
        server.clearRequests();
        MainActivity second = start();
        runUntil(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/versions/android"))
                && second.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        // Ten idle rounds of 100 ms give the second activity one second of looper time to add a
        // dialog if it were going to.
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertNull(second.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static String config(int versionCode) {
        // Only versionCode changes between calls; the other fields stay the same for both
        // activities.
        return "{\"status\":\"ok\",\"versionName\":\"9.0\",\"versionCode\":" + versionCode + ",\"support_SDK_level\":21,"
                + "\"day\":2,\"selector_type\":1,\"Android_url\":\"https://app.example/jinfm\",\"title\":\"新版本\","
                + "\"body\":\"修正問題\"}";
    }
}
