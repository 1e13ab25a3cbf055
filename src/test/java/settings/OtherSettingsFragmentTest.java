/*
 * Checks the other-settings page, reached from the account page of the settings tab. Each row's
 * click is read back as the intent Robolectric records for the activity, and the back text must
 * remove the fragment without starting anything. A second test opens the rel_language dialog
 * twice. It shows that a choice left with the negative button is neither preselected nor applied
 * when the positive button is pressed later.
 */
package settings;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.find;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The other-settings page shows the app's version name and opens the notification settings, share,
 * help; its back text goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsFragmentTest {

    @Test
    public void rowsOpenTheirScreensAndBackTextGoesBack() throws Exception {
        MainActivity activity = MineScreens.start();
        OtherSettingsFragment settings = open(activity);
        // Drains the intents queued during start-up, so each getNextStartedActivity below returns
        // only the intent of the click before it.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        assertEquals("版本 1.2.9", ((TextView) settings.getView().findViewById(R.id.tv_app_vision)).getText().toString());

        settings.getView().findViewById(R.id.tv_notification).performClick();
        Intent notification = shadowOf(activity).getNextStartedActivity();
        // The notification row opens the system's per-app notification settings, naming this
        // package in the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(activity.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        settings.getView().findViewById(R.id.tv_share_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share is wrapped in a chooser, and the real ACTION_SEND intent with a text/plain type
        // sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        settings.getView().findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), help.getComponent().getClassName());

        // Back must remove the fragment within MainActivity: the wait allows up to 3 s, and no
        // activity may have been started.
        settings.getView().findViewById(R.id.header_back_text).performClick();
        idleUntil(() -> find(activity, OtherSettingsFragment.class) == null, 3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(find(activity, OtherSettingsFragment.class));
    }

    @Test
    public void aCancelledThemeChoiceIsNotAppliedByTheNextOk() throws Exception {
        MainActivity activity = MineScreens.start();
        OtherSettingsFragment settings = open(activity);

        settings.getView().findViewById(R.id.rel_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks position 1 (id 1) in the list without confirming it; the negative button then
        // discards the choice.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        settings.getView().findViewById(R.id.rel_language).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reopened dialog still has position 0 checked, so the cancelled pick was not kept.
        assertEquals(0, again.getListView().getCheckedItemPosition());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the untouched selection leaves theme 0, and the status label shows the
        // system_theme string.
        assertEquals(0, ThemeUtils.getTheme());
        assertEquals(activity.getString(R.string.system_theme),
                ((TextView) settings.getView().findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * Shared path to the page: switch to the settings tab, wait for AccountFragment, tap
     * account_settings, and return the OtherSettingsFragment that await finds.
     */
    private static OtherSettingsFragment open(MainActivity activity) throws InterruptedException {
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_settings).performClick();
        return await(activity, OtherSettingsFragment.class);
    }
}
