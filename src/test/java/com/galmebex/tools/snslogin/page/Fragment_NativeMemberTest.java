package com.galmebex.tools.snslogin.page;

import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.galmebex.tools.snslogin.view.MemberListActivity;
import com.galmebex.tools.snslogin.view.callback.LoginStatusListener;
import com.galmebex.tools.snslogin.viewmodel.MemberListFgViewModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class Fragment_NativeMemberTest {
    private static final String API = "member-api.example/fb_member/member/";

    /** Job 5: e-mail login with a KMS-encrypted body; a wrong password is refused, the right one fetches the profile and stores the member. */
    @Test
    public void emailLoginRefusesWrongPasswordThenStoresMember() throws Exception {
        StubServer server = StandIn.server();
        server.put("POST " + API + "casLoginByEmail", "{\"statusCode\":\"L02\",\"data\":{}}");
        server.put(API + "profile", "{\"data\":{\"email\":\"native@example.com\",\"cas_id\":\"cas-9\"}}");
        server.clearRequests();

        MemberListActivity activity = Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
        List<String> results = new ArrayList<>();
        new MemberListFgViewModel().udnLoginNative(activity, "app_jinfm", null, null, new LoginStatusListener() {
            public void from(int callbackType) { }
            public void onLoginLineSuccess(String token) { }
            public void onLoginSuccess(String result) { results.add(result); }
            public void onLoginFBSuccess(String token) { }
            public void onLoginFailed(String status) { results.add("failed " + status); }
        }, true, "");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment) instanceof Fragment_NativeMember);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment).requireView();
        ((EditText) page.findViewById(R.id.editText_udn_email_or_phone)).setText("native@example.com");
        ((EditText) page.findViewById(R.id.editText_udn_password)).setText("wrong-pass");
        page.findViewById(R.id.member_page_login_button).performClick();

        TextView passwordError = page.findViewById(R.id.member_page_password_error_text);
        waitFor(() -> passwordError.getVisibility() == View.VISIBLE);
        StubServer.Request login = server.requests().stream().filter(r -> r.path().endsWith("casLoginByEmail")).findFirst().orElseThrow();
        String data = new JSONObject(login.body()).getString("data");
        JSONObject sent = new JSONObject(new String(server.kmsDecrypt(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
        assertEquals("native@example.com", sent.getString("account"));
        assertEquals("wrong-pass", sent.getString("password"));
        assertTrue(results.isEmpty());

        server.put("POST " + API + "casLoginByEmail", "{\"statusCode\":\"000\",\"data\":{\"setCookie\":{\"um2\":\"U2\",\"udnmember\":\"m1\"}}}");
        ((EditText) page.findViewById(R.id.editText_udn_password)).setText("right-pass");
        page.findViewById(R.id.member_page_login_button).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("native@example.com", new JSONObject(results.get(0)).getString("email"));
        assertEquals("um2=U2", server.requests().stream().filter(r -> r.path().endsWith("profile")).findFirst().orElseThrow().header("Cookie"));
        Cursor row = new WebMemberDBHelper(activity).getMemberData("cas-9");
        assertTrue(row.moveToFirst());
        assertEquals("native@example.com", row.getString(row.getColumnIndexOrThrow("email")));
        row.close();
    }
}
