package com.galmebex.mobile.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.view.page.LoginFragment;
import com.galmebex.mobile.member.view.page.PhoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.member.MemberParameter;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Before
    public void setUp() {
        MemberTestSupport.start();
    }

    /** The intent that MainActivity.openMemberPage builds (light theme, not from a login). */
    public static Intent memberIntent(String mainPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MemberParameter", new MemberParameter("Bundle_API_Prod", "Bundle_Theme_Light",
                "install-1", "appset-1", mainPage, null, false, "", "未登入"));
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void loginMenuShowsButtonsAndOpensTerms() {
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE"))
                .setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(page instanceof LoginFragment);
        for (int id : new int[]{R.id.googleLoginImg, R.id.facebookLoginImg, R.id.phoneLoginImg, R.id.udnLoginImg}) {
            assertTrue(page.getView().findViewById(id).isShown());
        }
        page.getView().findViewById(R.id.licenseTv).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());

        page.getView().findViewById(R.id.phoneLoginImg).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PhoneFragment);
    }

    @Test
    public void resultCodesReachTheCaller() {
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE"))
                .setup().get();
        activity.closeActivity(true);
        assertEquals(300, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MemberActivity.class, memberIntent("JINFM_MAIN_PAGE")).setup().get();
        activity.refuseBindUdnUser();
        assertEquals(800, shadowOf(activity).getResultCode());
    }
}
