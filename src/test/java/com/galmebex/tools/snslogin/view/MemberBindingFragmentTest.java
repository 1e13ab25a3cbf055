package com.galmebex.tools.snslogin.view;

import static com.galmebex.tools.snslogin.SnsLogin.dialogMessage;
import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.galmebex.tools.snslogin.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberBindingFragmentTest {

    /** An empty password and an e-mail already taken are answered by dialogs; a refused bind shows its code's message; a bind logs in with Facebook and returns the member. */
    @Test
    public void bindPageAnswersEmptyFieldTakenEmailAndRefusedBind() throws Exception {
        StubServer server = StandIn.server();
        // The first bind attempt gets status 002 with its own message text.
        server.put("POST umapi.portal.example/member/wbs/MemberBind", "{\"status\":\"002\",\"message\":\"wrong password\"}");
        server.clearRequests();
        MemberListActivity activity = Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
        // The third argument is the Facebook login answer: status 003 with the e-mail, uid and
        // access token that the bind and later login use.
        activity.toFragment(MemberBindingFragment.newInstance("app_udnnews", true,
                "{\"status\":\"003\",\"email\":\"fb@example.com\",\"uid\":\"uid-1\",\"access_token\":\"fb-token\"}",
                "{\"status\":\"200\"}"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment) instanceof MemberBindingFragment);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment).requireView();

        page.findViewById(R.id.member_binding_submit).performClick();
        // No password has been typed yet, so the required-field dialog appears without any
        // request.
        assertEquals(activity.getString(R.string.member_reg_required_field_hint), dialogMessage());

        page.findViewById(R.id.member_binding_not_udn_radiobtn_layout).performClick();
        // Choosing the not-a-UDN-member option is answered at once with the 004 message dialog.
        assertEquals(activity.getString(R.string.member_reg_bind_error_004), dialogMessage());

        ((EditText) page.findViewById(R.id.member_binding_password_edit)).setText("secret1");
        page.findViewById(R.id.member_binding_submit).performClick();
        // The dialog shows the app's string for 002 and not the "wrong password" text the server
        // sent.
        waitFor(() -> activity.getString(R.string.member_bind_error_002).equals(dialogMessage()));
        StubServer.Request bind = server.requests().stream().filter(r -> r.path().endsWith("MemberBind")).findFirst().orElseThrow();
        // The form body holds the e-mail from the login answer, encoded as fb%40example.com, and
        // the typed password.
        assertTrue(bind.body(), bind.body().contains("fb%40example.com") && bind.body().contains("secret1"));

        // bound: the Facebook session's token logs in, and the login result is checked and handed back
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "000000000000000", "uid-1", null, null, null, null, null, null, null));
        server.put("POST umapi.portal.example/member/wbs/MemberBind", "{\"status\":\"200\"}");
        server.put("POST umapi.portal.example/member/wbs/FBLogin", "{\"status\":\"200\",\"email\":\"fb@example.com\",\"account\":\"fb@example.com\",\"access_token\":\"fb-token\"}");
        server.put("POST member-api.example/fb_member/fb/login", "{\"return_code\":\"000\",\"email\":\"fb@example.com\"}");
        // With all three routes now answering success, one submit is expected to bind, log in with
        // Facebook and finish the activity.
        page.findViewById(R.id.member_binding_submit).performClick();
        waitFor(activity::isFinishing);
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("FBLogin") && r.body().contains("access_token=fb-token")));
        // The result intent carries the member JSON under MEMBER_DATA_JSON.
        assertEquals("fb@example.com", new JSONObject(shadowOf(activity).getResultIntent()
                .getStringExtra(MemberListActivity.MEMBER_DATA_JSON)).getString("email"));
    }
}
