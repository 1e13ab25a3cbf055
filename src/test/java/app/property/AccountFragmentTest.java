/*
 * Checks the settings tab's account page in two states. Signed in, the edit button reads as edit
 * profile and opens ProfileEditFragment, and the invite row opens SubscriptionSettingsFragment.
 * Each back press brings a new account view, so AccountFragment is awaited again before each
 * click. Logging out clears the current user and turns the button into the login label; the share
 * row then opens the order history. Signed out, the edit button starts MemberActivity instead of
 * an in-app page. The @After hook clears the current user between tests.
 */
package app.property;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.find;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.mine.MineScreens;
import app.order.OrderHistoryFragment;
import app.subscription.SubscriptionSettingsFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.mobile.member.MemberActivity;
import member.profile.ProfileEditFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SETTING tab's account page shows the member and each row opens what its name says. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void signedInButtonsOpenTheirPagesAndLogoutSignsOut() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        MineScreens.tab(activity, R.id.navigation_setting);
        AccountFragment account = await(activity, AccountFragment.class);
        TextView edit = account.getView().findViewById(R.id.account_btn_edit);
        assertEquals(activity.getString(R.string.account_edit_profile), edit.getText().toString());

        edit.performClick();
        assertNotNull(await(activity, ProfileEditFragment.class));
        // A page replaces the tab host; back shows the account page again (a new view).
        activity.getOnBackPressedDispatcher().onBackPressed();
        // await runs again because back recreated the account view; clicking through a view from
        // before the back press would act on a detached view.
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_invite).performClick();
        assertNotNull(await(activity, SubscriptionSettingsFragment.class));
        activity.getOnBackPressedDispatcher().onBackPressed();

        await(activity, AccountFragment.class).getView().findViewById(R.id.account_login_out).performClick();
        // An always-false condition with a 200 limit simply idles that long, so logout finishes
        // before the current user is read.
        idleUntil(() -> false, 200);
        assertNull(JinFMApplication.getCurrentUser());
        // Uses the account reference taken at the start, calling getView afresh so it reads
        // whatever view that instance holds now.
        assertEquals(activity.getString(R.string.member_action_login),
                ((TextView) account.getView().findViewById(R.id.account_btn_edit)).getText().toString());
        account.getView().findViewById(R.id.account_share).performClick();
        assertNotNull(await(activity, OrderHistoryFragment.class));
    }

    @Test
    public void signedOutEditButtonOpensTheMemberLogin() throws Exception {
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_setting);
        AccountFragment account = await(activity, AccountFragment.class);

        account.getView().findViewById(R.id.account_btn_edit).performClick();
        idleUntil(() -> false, 200);
        // getNextStartedActivity takes the next intent the shadow recorded; null would mean the
        // click started no activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MemberActivity.class.getName(), started.getComponent().getClassName());
        // The login path adds no profile editor to the app's own pages.
        assertTrue(find(activity, ProfileEditFragment.class) == null);
        // On the host's Wi-Fi the login page opens without the weak-signal warning.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.threshold_network_signal_strength)));
    }
}
