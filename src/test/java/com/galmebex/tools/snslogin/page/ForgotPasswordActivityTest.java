/*
 * Robolectric tests for the forgot-password page that the Facebook binding list opens. server()
 * loads canned JSON answers into the shared StubServer, and each test then checks the requests it
 * recorded. openForgotPassword only works after server() has run, because the two-member answer to
 * the Facebook login check is what brings up FBCheckFragment and its link. The second test holds
 * async work on a paused executor so that the page can be closed before the reset answer arrives.
 */
package com.galmebex.tools.snslogin.page;

import static com.galmebex.tools.snslogin.SnsLogin.dialogMessage;
import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.view.FBCheckFragment;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * The login answer with return_code 001 and two members makes FbCheck show the binding list.
     * The e-mail check answers E01 with a message, and the tests expect that answer to turn on the
     * check icon for a known address. The reset answer's message is the text the first test waits
     * for in the dialog. The request log is cleared after the routes are set, so later lookups
     * only see requests made by the test itself.
     */
    private static StubServer server() {
        StubServer server = StandIn.server();
        server.put("POST member-api.example/fb_member/fb/login", "{\"return_code\":\"001\",\"member_list\":["
                + "{\"email\":\"one@example.com\",\"cas_id\":\"c1\"},{\"email\":\"two@example.com\",\"cas_id\":\"c2\"}]}");
        server.put("POST mbd7.portal.example/official/Member/v2/MemberCheckEmail.php", "{\"status\":\"E01\",\"message\":\"會員已存在\"}");
        server.put("POST mbd7.portal.example/official/Member/v2/MemberForgotPwd.php", "{\"status\":\"200\",\"message\":\"重設密碼信已寄出\"}");
        server.clearRequests();
        return server;
    }

    /** Opens the binding page's "forgot password" link and checks that it starts ForgotPasswordActivity. */
    private static ForgotPasswordActivity openForgotPassword() {
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
        // The stubbed login answer lists two members, so the activity swaps in FBCheckFragment
        // asynchronously, and the waitFor below polls until it has.
        list.FbCheck("fb-token", "2");
        waitFor(() -> list.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment) instanceof FBCheckFragment);
        list.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment).requireView().findViewById(R.id.forgot_password).performClick();
        // The intent captured from the click is reused to build the activity, so the new page gets
        // exactly the extras the link passed.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, started).setup().get();
    }

    /** On the binding page, "forgot password" opens ForgotPasswordActivity; an empty address is refused, a known one is checked and the reset mail requested. */
    @Test
    public void forgotPasswordPageChecksAndSendsEmail() {
        StubServer server = server();
        ForgotPasswordActivity activity = openForgotPassword();
        activity.findViewById(R.id.button_confirm).performClick();
        // This is asserted at once, with no waitFor, so the empty-address check has to raise its
        // dialog synchronously, before any request is made.
        assertEquals(activity.getString(R.string.alert_message_email_is_empty), dialogMessage());

        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText("one@example.com");
        // The icon shows only after the asynchronous e-mail check has answered, and confirming
        // before that is not what this test covers.
        waitFor(() -> activity.findViewById(R.id.udn_email_check_icon).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> "重設密碼信已寄出".equals(dialogMessage()));
        // orElseThrow fails the test outright if no reset request was sent.
        StubServer.Request sent = server.requests().stream().filter(r -> r.path().endsWith("MemberForgotPwd.php")).findFirst().orElseThrow();
        // The body is form-encoded, so "@" appears as %40. Passing the body as the message shows
        // what was sent when the assertion fails.
        assertTrue(sent.body(), sent.body().contains("email=one%40example.com") && sent.body().contains("site=app_jinfm"));
    }

    /** A page closed while its reset request runs shows no dialog when the answer comes. */
    @Test
    public void aPageClosedDuringTheRequestShowsNoDialog() {
        StubServer server = server();
        ForgotPasswordActivity activity = openForgotPassword();
        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText("one@example.com");
        waitFor(() -> activity.findViewById(R.id.udn_email_check_icon).getVisibility() == View.VISIBLE);
        // AsyncTask work waits on this executor until runAll, so the close click below happens
        // before the reset request runs or answers.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        activity.findViewById(R.id.button_confirm).performClick();
        activity.findViewById(R.id.imgBtn_close).performClick();
        requests.runAll();
        // Idling the main looper delivers whatever the finished task posted back to the UI thread,
        // which is where a dialog would be raised.
        shadowOf(Looper.getMainLooper()).idle();
        // The request did go out, so the missing dialog comes from the closed page and not from a
        // request that was never made.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("MemberForgotPwd.php")));
        assertNotEquals("重設密碼信已寄出", dialogMessage());
    }
}
