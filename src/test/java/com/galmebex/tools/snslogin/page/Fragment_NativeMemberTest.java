/*
 * Robolectric tests for the native member pages reached from MemberListFgViewModel.udnLoginNative:
 * login, registration by e-mail or phone, and forgot password. Each test loads StubServer routes
 * and opens a fresh MemberListActivity through openNativeLogin. It then drives the fragment
 * currently in member_list_fragment (read through shown) by typing into fields and clicking.
 * decrypted reads the KMS-encrypted "data" field that these pages post, so the tests can assert on
 * the plain fields. Several flows move from fragment to fragment, and each step waits for the next
 * fragment type before touching its views.
 */
package com.galmebex.tools.snslogin.page;

import static com.galmebex.tools.snslogin.SnsLogin.dialogOf;
import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
    /**
     * Endpoint prefix that the tests append names to; routes are set with or without the "POST "
     * prefix.
     */
    private static final String API = "member-api.example/fb_member/member/";

    /** Opens the native login page the way MemberListFragment's UDN login does (MemberListFgViewModel.udnLoginNative). */
    private static MemberListActivity openNativeLogin(List<String> results) {
        MemberListActivity activity = Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
        new MemberListFgViewModel().udnLoginNative(activity, "app_jinfm", null, null, new LoginStatusListener() {
            public void from(int callbackType) { }
            public void onLoginLineSuccess(String token) { }
            public void onLoginSuccess(String result) { results.add(result); }
            public void onLoginFBSuccess(String token) { }
            public void onLoginFailed(String status) { results.add("failed " + status); }
        }, true, "");
        waitFor(() -> shown(activity) instanceof Fragment_NativeMember);
        return activity;
    }

    /**
     * This reads whatever fragment currently fills member_list_fragment; callers cast or
     * instanceof-check it.
     */
    private static Fragment shown(MemberListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment);
    }

    private static JSONObject decrypted(StubServer server, String pathEnd) throws Exception {
        // reduce((a, b) -> b) keeps the last matching request, so a second login in the same test
        // is read instead of the first.
        StubServer.Request request = server.requests().stream().filter(r -> r.path().endsWith(pathEnd)).reduce((a, b) -> b).orElseThrow();
        String data = new JSONObject(request.body()).getString("data");
        // The body's "data" is Base64 text. It is decoded, decrypted with the server's KMS key,
        // and then parsed as UTF-8 JSON.
        return new JSONObject(new String(server.kmsDecrypt(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
    }

    private static void dismissDialogOf(MemberListActivity activity) {
        waitFor(() -> dialogOf(activity) != null);
        dialogOf(activity).dismiss();
        waitFor(() -> true);
    }

    /** E-mail login with a KMS-encrypted body; a wrong password is refused, the right one fetches the profile and stores the member. */
    @Test
    public void emailLoginRefusesWrongPasswordThenStoresMember() throws Exception {
        StubServer server = StandIn.server();
        // L02 is the wrong-password case: the test expects the password error text and no listener
        // callback at all.
        server.put("POST " + API + "casLoginByEmail", "{\"statusCode\":\"L02\",\"data\":{}}");
        // This profile answer supplies cas-9, the key the stored member row is looked up by at the
        // end of the test.
        server.put(API + "profile", "{\"data\":{\"email\":\"native@example.com\",\"cas_id\":\"cas-9\"}}");
        server.clearRequests();

        List<String> results = new ArrayList<>();
        MemberListActivity activity = openNativeLogin(results);
        View page = shown(activity).requireView();
        ((EditText) page.findViewById(R.id.editText_udn_email_or_phone)).setText("native@example.com");
        ((EditText) page.findViewById(R.id.editText_udn_password)).setText("wrong-pass");
        page.findViewById(R.id.member_page_login_button).performClick();

        TextView passwordError = page.findViewById(R.id.member_page_password_error_text);
        waitFor(() -> passwordError.getVisibility() == View.VISIBLE);
        JSONObject sent = decrypted(server, "casLoginByEmail");
        assertEquals("native@example.com", sent.getString("account"));
        assertEquals("wrong-pass", sent.getString("password"));
        // An empty list means an L02 answer calls neither onLoginSuccess nor onLoginFailed.
        assertTrue(results.isEmpty());

        // The route is replaced with a success answer. Of its two cookies, only um2 is expected to
        // reach the profile request as "um2=U2".
        server.put("POST " + API + "casLoginByEmail", "{\"statusCode\":\"000\",\"data\":{\"setCookie\":{\"um2\":\"U2\",\"udnmember\":\"m1\"}}}");
        ((EditText) page.findViewById(R.id.editText_udn_password)).setText("right-pass");
        page.findViewById(R.id.member_page_login_button).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("native@example.com", new JSONObject(results.get(0)).getString("email"));
        assertEquals("um2=U2", server.requests().stream().filter(r -> r.path().endsWith("profile")).findFirst().orElseThrow().header("Cookie"));
        // The row is keyed by the cas_id from the profile answer, not by the e-mail that was
        // typed.
        Cursor row = new WebMemberDBHelper(activity).getMemberData("cas-9");
        assertTrue(row.moveToFirst());
        assertEquals("native@example.com", row.getString(row.getColumnIndexOrThrow("email")));
        row.close();
    }

    /** E-mail registration leads to the e-mail verify page (resend); phone registration to the code page (activate, resend). */
    @Test
    public void registerByEmailAndByPhone() throws Exception {
        StubServer server = StandIn.server();
        server.put("POST " + API + "casRegisterByEmail", "{\"status\":true,\"statusCode\":\"000\",\"data\":{\"cas_id\":\"cas-mail\"}}");
        server.put(API + "resendVerifyEmail", "{\"status\":true,\"statusCode\":\"000\"}");
        server.put("POST " + API + "casRegisterByPhone", "{\"status\":true,\"statusCode\":\"000\",\"data\":{\"cas_id\":\"cas-phone\"}}");
        // A04 is not treated as success: the code page is expected to show its account error text.
        server.put("POST " + API + "activateMemberByActtel", "{\"status\":true,\"statusCode\":\"A04\"}");
        server.put(API + "resendVerifyPhone", "{\"status\":true,\"statusCode\":\"000\"}");
        server.clearRequests();

        MemberListActivity activity = openNativeLogin(new ArrayList<>());
        shown(activity).requireView().findViewById(R.id.member_page_register_new_member).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_NativeRegister);
        View register = shown(activity).requireView();
        ((EditText) register.findViewById(R.id.editText_udn_email_or_phone)).setText("new@example.com");
        ((EditText) register.findViewById(R.id.editText_udn_password)).setText("pass1234");
        register.findViewById(R.id.member_page_register_button).performClick();
        waitFor(() -> dialogOf(activity) != null);
        assertEquals("new@example.com", decrypted(server, "casRegisterByEmail").getString("email"));
        // The page change to the verify page is only checked after this dialog is dismissed.
        dismissDialogOf(activity);
        waitFor(() -> shown(activity) instanceof Fragment_NativeEmailVerify);
        shown(activity).requireView().findViewById(R.id.member_page_resend_email_if_not_received).performClick();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("resendVerifyEmail")));
        // The resend request carries the cas_id from the e-mail register answer as its id query
        // parameter.
        assertTrue(server.requests().stream().filter(r -> r.path().endsWith("resendVerifyEmail")).findFirst().orElseThrow().query().contains("id=cas-mail"));

        // A second activity starts the phone flow from a fresh fragment stack.
        MemberListActivity second = openNativeLogin(new ArrayList<>());
        shown(second).requireView().findViewById(R.id.member_page_register_new_member).performClick();
        waitFor(() -> shown(second) instanceof Fragment_NativeRegister);
        View phoneRegister = shown(second).requireView();
        ((EditText) phoneRegister.findViewById(R.id.editText_udn_email_or_phone)).setText("0912345678");
        ((EditText) phoneRegister.findViewById(R.id.editText_udn_password)).setText("pass1234");
        phoneRegister.findViewById(R.id.member_page_register_button).performClick();
        waitFor(() -> dialogOf(second) != null);
        assertEquals("0912345678", decrypted(server, "casRegisterByPhone").getString("account"));
        dismissDialogOf(second);
        waitFor(() -> shown(second) instanceof Fragment_NativeRegisterMobile);
        View code = shown(second).requireView();
        ((EditText) code.findViewById(R.id.editText_udn_real_name)).setText("王小明");
        int[] boxes = {R.id.otpBox1, R.id.otpBox2, R.id.otpBox3, R.id.otpBox4};
        // The boxes get 1, 2, 3 and 4, so the expected authcode is "1234".
        for (int i = 0; i < 4; i++) ((EditText) code.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        code.findViewById(R.id.member_page_submit_button).performClick();
        TextView codeError = code.findViewById(R.id.member_page_account_error_tv);
        waitFor(() -> codeError.getVisibility() == View.VISIBLE);
        JSONObject activation = decrypted(server, "activateMemberByActtel");
        // The activation id is the cas_id returned by casRegisterByPhone.
        assertEquals("cas-phone", activation.getString("id"));
        assertEquals("1234", activation.getString("authcode"));
        code.findViewById(R.id.resendButton).performClick();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("resendVerifyPhone")));
    }

    /** Forgot password by e-mail goes to the verify page; by phone (not yet activated, P08) fetches the waiting member and goes to the code page. */
    @Test
    public void forgotPasswordByEmailAndByPhone() throws Exception {
        // Forgot password by e-mail ends on the verify page. By phone, a P08 answer with status
        // false leads to a lookup of the waiting member and then the code page.
        StubServer server = StandIn.server();
        server.put("POST " + API + "resetPasswordByEmail", "{\"status\":true,\"statusCode\":\"000\",\"data\":{\"cas_id\":\"cas-mail\"}}");
        server.put("POST " + API + "resetPasswordByPhone", "{\"status\":false,\"statusCode\":\"P08\"}");
        server.put("POST " + API + "getFastWaitActivateMemberByActtel", "{\"status\":true,\"statusCode\":\"000\",\"data\":{\"cas_id\":\"cas-wait\"}}");
        server.clearRequests();

        MemberListActivity activity = openNativeLogin(new ArrayList<>());
        shown(activity).requireView().findViewById(R.id.member_page_forgot_password_text).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_NativeForgetPassword);
        View forget = shown(activity).requireView();
        ((EditText) forget.findViewById(R.id.editText_udn_email_or_phone)).setText("someone");
        forget.findViewById(R.id.member_page_submit_button).performClick();
        // "someone" is neither an e-mail address nor a phone number, so the error shows at once,
        // without a request.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.member_page_account_error_tv).getVisibility());

        ((EditText) forget.findViewById(R.id.editText_udn_email_or_phone)).setText("me@example.com");
        forget.findViewById(R.id.member_page_submit_button).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_NativeEmailVerify);
        assertEquals("me@example.com", decrypted(server, "resetPasswordByEmail").getString("account"));

        // Popping the back stack returns from the verify page to the forgot-password form, which
        // is reused for the phone case.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> shown(activity) instanceof Fragment_NativeForgetPassword);
        View again = shown(activity).requireView();
        ((EditText) again.findViewById(R.id.editText_udn_email_or_phone)).setText("0912345678");
        again.findViewById(R.id.member_page_submit_button).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_NativeRegisterMobile);
        assertEquals("0912345678", decrypted(server, "resetPasswordByPhone").getString("account"));
        // The waiting-member lookup sends the phone number under the key acttel, not account.
        assertEquals("0912345678", decrypted(server, "getFastWaitActivateMemberByActtel").getString("acttel"));
    }
}
