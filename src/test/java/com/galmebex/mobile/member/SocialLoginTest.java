/*
 * Drives MemberActivity's login page through the Google and Facebook buttons with Robolectric,
 * answering the member API from the stub server, then checks what the activity returns and what
 * UserDataManager stores. Each test registers the credentials and check_udnbinding replies before
 * the activity is built. It clicks a provider button to confirm which sign-in activity starts,
 * then uses reflection to reach LoginFragment's private provider manager and calls onSuccess with
 * a token result. The activity result code 200 and the stored member are read only after the
 * activity reports it is finishing.
 */
package com.galmebex.mobile.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;


import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.facebook.FacebookLoginManager;
import com.galmebex.mobile.member.google.GoogleSignInManager;
import com.galmebex.mobile.member.view.page.LoginFragment;
import com.google.firebase.auth.GetTokenResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.member.MemberUser;
import stubserver.StubServer;
import testsupport.StandIn;

/** Google and Facebook sign-in: each provider's stand-in, then the ID token exchanged for the member. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * Host and path prefix of the member API; every stub key below is built from it, and the
     * credentials key also carries the "POST " prefix while check_udnbinding does not.
     */
    private static final String API = "prod.member.example/ear/public/api/mobile/v1/";

    /**
     * Reads a private LoginFragment field by name, so the test can call the provider manager the
     * fragment holds; if that field is renamed, getDeclaredField throws NoSuchFieldException and
     * the test fails.
     */
    private static Object manager(LoginFragment login, String name) throws Exception {
        Field field = LoginFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(login);
    }

    /**
     * setup() takes the activity through create, start and resume with the JINFM_MAIN_PAGE intent,
     * after which R.id.fragment holds the LoginFragment the tests cast to.
     */
    private static MemberActivity openLogin() {
        return Robolectric.buildActivity(MemberActivity.class, MemberActivityTest.memberIntent("JINFM_MAIN_PAGE"))
                .setup().get();
    }

    @Test
    public void googleLoginStoresTheUser() throws Exception {
        StubServer server = StandIn.server();
        // The credentials reply puts the member JSON, encrypted by MemberTestSupport.kms with this
        // server, in a "data" field; the id "google-1" and the email are what the stored member
        // must show below.
        server.put("POST " + API + "credentials", "{\"data\":\"" + MemberTestSupport.kms(server,
                "{\"id\":\"google-1\",\"source_id\":\"g-1\",\"type\":2,\"nickname\":\"Amy\",\"email\":\"amy@example.com\","
                        + "\"points\":0,\"bind_type\":1}") + "\"}");
        server.put(API + "check_udnbinding", "{\"bind_type\":1}");
        MemberActivity activity = openLogin();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // the Google button opens Google's sign-in screen
        login.getView().findViewById(R.id.googleLoginImg).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so a second call would
        // return the next one or null.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().contains("SignInHubActivity"));

        // Google's answer without an account (the user backed out) is a failed login
        login.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        // Idling runs the posted work that shows the status dialog; without it statusText could
        // find no dialog or an earlier one.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.member_fail), statusText(activity));

        // Firebase's ID token for the Google account goes to the member API
        ((GoogleSignInManager) manager(login, "googleSignInManager"))
                .onSuccess(new GetTokenResult("google-id-token", 1893456000L));
        // The token exchange completes asynchronously, so the test idles up to 20000 ms until the
        // activity is finishing before reading the result code.
        assertTrue(MemberTestSupport.idleUntil(activity::isFinishing, 20000));
        assertEquals(200, shadowOf(activity).getResultCode());
        // The member is read on a worker through MemberTestSupport.onWorker, using a new
        // UserDataManager on the application context.
        MemberUser stored = MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getUser());
        assertEquals("google-1", stored.getUid());
        assertEquals("amy@example.com", stored.getEmail());
    }

    @Test
    public void facebookLoginStoresTheUser() throws Exception {
        StubServer server = StandIn.server();
        server.put("POST " + API + "credentials", "{\"data\":\"" + MemberTestSupport.kms(server,
                "{\"id\":\"fb-1\",\"source_id\":\"f-1\",\"type\":1,\"nickname\":\"阿華\",\"points\":0,"
                        + "\"bind_type\":1}") + "\"}");
        server.put(API + "check_udnbinding", "{\"bind_type\":1}");
        MemberActivity activity = openLogin();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // the Facebook button opens Facebook's login screen
        login.getView().findViewById(R.id.facebookLoginImg).performClick();
        // Unlike the Google button, the Facebook start is recorded only after the main looper is
        // idled, so the launch is posted rather than immediate.
        shadowOf(getMainLooper()).idle();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Firebase's ID token for the Facebook account goes to the member API
        ((FacebookLoginManager) manager(login, "facebookLoginManager"))
                .onSuccess(new GetTokenResult("facebook-id-token", 1893456000L));
        assertTrue(MemberTestSupport.idleUntil(activity::isFinishing, 20000));
        assertEquals(200, shadowOf(activity).getResultCode());
        MemberUser stored = MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getUser());
        assertEquals("fb-1", stored.getUid());
        // The Facebook reply carries type 1, where the Google reply carried 2, and the stored
        // member keeps that value.
        assertEquals(1, stored.getType());
    }

    /**
     * Returns the text of R.id.dialog_text in the most recently created dialog; if there is no
     * dialog or no such view, the call throws and the test fails.
     */
    private static String statusText(MemberActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }
}
