package settings;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.find;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 11 job 6: the other-settings page shows the app's version name and opens the notification settings, share,
 * help; its back text goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsFragmentTest {

    @Test
    public void rowsOpenTheirScreensAndBackTextGoesBack() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_settings).performClick();
        OtherSettingsFragment settings = await(activity, OtherSettingsFragment.class);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        assertEquals("版本 1.2.9", ((TextView) settings.getView().findViewById(R.id.tv_app_vision)).getText().toString());

        settings.getView().findViewById(R.id.tv_notification).performClick();
        Intent notification = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(activity.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        settings.getView().findViewById(R.id.tv_share_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        settings.getView().findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), help.getComponent().getClassName());

        settings.getView().findViewById(R.id.header_back_text).performClick();
        idleUntil(() -> find(activity, OtherSettingsFragment.class) == null, 3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(find(activity, OtherSettingsFragment.class));
    }
}
