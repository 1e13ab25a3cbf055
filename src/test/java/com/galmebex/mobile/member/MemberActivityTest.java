/*
 * Checks MemberActivity as MainActivity opens it and as it hands results back. memberIntent
 * rebuilds the MemberParameter extra that MainActivity sends, optionally with a signed-in user.
 * One test launches MainActivity with a remote-config answer in place and captures the intent for
 * the member page. It then checks that the built page is the login page with four visible sign-in
 * buttons and a license link. The other calls the activity's closing methods and reads back the
 * result codes 200, 300 and 800.
 */
package com.galmebex.mobile.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.view.page.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.member.MemberParameter;
import app.member.MemberUser;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /** The intent that MainActivity.openMemberPage builds (light theme, not from a login). */
    public static Intent memberIntent(String mainPage) {
        // Delegates with no signed-in user.
        return memberIntent(mainPage, null);
    }

    /** As openMemberPage(true, mainPage) builds it for the signed-in user. */
    public static Intent memberIntent(String mainPage, MemberUser loggedUser) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class);
        Bundle bundle = new Bundle();
        // The extra key must be MemberParameter, the name under which the captured MainActivity
        // intent is read back in loginMenuOpensFromMainActivity.
        bundle.putSerializable("MemberParameter", new MemberParameter("Bundle_API_Prod", "Bundle_Theme_Light",
                "install-1", "appset-1", mainPage, loggedUser, false, "", "未登入"));
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void loginMenuOpensFromMainActivity() throws Exception {
        // The remote config fetch is answered before MainActivity starts, so the flags it reads
        // have values: b_disabled is an empty object and udn_only_switch is false.
        StandIn.server().put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A second of idling, with a condition that never holds, lets MainActivity's startup work
        // finish before the member page is opened.
        MemberTestSupport.idleUntil(() -> false, 1000);
        main.openMemberPage(false, "JINFM_MAIN_PAGE");
        // openMemberPage starts the member page for a result, so its intent is taken from the
        // for-result queue.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("JINFM_MAIN_PAGE",
                ((MemberParameter) open.getSerializableExtra("MemberParameter")).getMainPage());

        // Building MemberActivity from the captured intent tests exactly what MainActivity sent.
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, open).setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(page instanceof LoginFragment);
        // isShown also checks every ancestor's visibility, so each of the four buttons must really
        // be on screen, not just present in the layout.
        for (int id : new int[]{R.id.googleLoginImg, R.id.facebookLoginImg, R.id.phoneLoginImg, R.id.udnLoginImg}) {
            assertTrue(page.getView().findViewById(id).isShown());
        }
        // The license link opens in InAppBrowserActivity rather than in an outside browser.
        page.getView().findViewById(R.id.licenseTv).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void resultCodesReachTheCaller() {
        // 200 with the user after a login
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE"))
                .setup().get();
        // loginSuccess finishes the activity with 200 and puts the user in the result intent under
        // user_data.
        activity.loginSuccess(new MemberUser("m-1", "s-1", 3, null, "小明", null, "enc-token", 1893456000L, null, null, 0, 1));
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("m-1", ((MemberUser) shadowOf(activity).getResultIntent().getSerializableExtra("user_data")).getUid());

        // 300 when closed with the status saved
        activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE")).setup().get();
        activity.closeActivity(true);
        assertEquals(300, shadowOf(activity).getResultCode());

        // 800 when the bind is declined
        activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE")).setup().get();
        activity.refuseBindUdnUser();
        assertEquals(800, shadowOf(activity).getResultCode());
    }
}
