/*
 * Runs a library client's business sign-in end to end under Robolectric, with network answers
 * served by StandIn's server. openLibrary registers the library's data, builds the activity from
 * the intent that businessIntent reproduces and taps the library row, so the ways in its authList
 * decide the next page. The tests then sign in with a password, request a password reset, outlast
 * answers that arrive after a re-creation or in the background, and follow a single sign-on page.
 * What is sent to earFirebaseCreateCustom is read back through MemberTestSupport's KMS helpers.
 * The last step of the password test runs business_login.html in Rhino against the WebView's
 * JavaScript bridge.
 */
package com.galmebex.mobile.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.business.BusinessLoginManager;
import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.model.LibraryCredential;
import com.galmebex.mobile.member.view.page.BusinessLoginFragment;
import com.galmebex.mobile.member.view.page.LibraryFragment;
import com.galmebex.mobile.member.view.page.LibraryLoginFragment;
import com.galmebex.mobile.member.view.page.LibraryPasswordFragment;
import com.galmebex.mobile.member.view.page.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.auth.SourceType;
import app.member.BusinessMemberParameter;
import app.member.BusinessUser;
import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BusinessMemberActivityTest {
    /**
     * Host and path prefix of every library request. Answer keys put a method such as POST in
     * front of it where the call is a POST.
     */
    private static final String LIBRARY = "reading.library.example/libService/";

    /** The intent that app.borrow.ChannelFragment.openBusinessMember builds for a library client. */
    private static Intent businessIntent() {
        // One LIBRARY credential with uid lib-1; that uid appears in every library path answered
        // below.
        ArrayList<LibraryCredential> credentials = new ArrayList<>();
        credentials.add(new LibraryCredential(SourceType.LIBRARY, "lib-1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessMemberActivity.class);
        Bundle bundle = new Bundle();
        // The extra is stored under the key BusinessMemberParameter. Of the values given,
        // account-1 is the one the stored user is later looked up by, and Bundle_API_Prod is the
        // one that comes back as its cid.
        bundle.putSerializable("BusinessMemberParameter", new BusinessMemberParameter("Bundle_API_Prod",
                "Bundle_Theme_Light", "install-1", "appset-1", "account-1", "client-1", "市立圖書館", credentials, "", ""));
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void libraryLoginRefusesAWrongPasswordThenStoresTheBusinessUser() throws Exception {
        // The server is shared across tests, so clearing its request log lets the lookups below
        // see only this test's calls.
        StubServer server = StandIn.server();
        server.clearRequests();
        // With a single password way (authId 3), the tap leads straight to the library login page.
        BusinessMemberActivity activity = openLibrary(way(3, "A", ""));
        // Taken before the page changes: its businessLoginManager holds the WebView that the last
        // step of the test drives.
        BusinessLoginFragment start = startPage;
        LibraryLoginFragment login = (LibraryLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // the library refuses a wrong password
        server.put("POST " + LIBRARY + "user/login/lib-1/3", "{\"status\":401,\"message\":\"wrong password\"}");
        ((EditText) login.getView().findViewById(R.id.edit_library_account)).setText("A123456789");
        ((EditText) login.getView().findViewById(R.id.edit_library_password)).setText("wrong");
        // The login request runs off the main thread, so the refusal is awaited for up to ten
        // seconds rather than read at once.
        login.getView().findViewById(R.id.business_library_login_confirm).performClick();
        // The refusal counts only when the latest dialog's text equals the login-fail string.
        assertTrue(MemberTestSupport.idleUntil(() -> activity.getString(R.string.business_library_login_fail)
                .equals(dialogText()), 10000));
        // The login posts a form-encoded body with the keys account and pw, not JSON.
        assertEquals("account=A123456789&pw=wrong", server.requests().stream()
                .filter(r -> r.method().equals("POST")).findFirst().get().body());

        // the right password gives the library token, which the business Lambda exchanges for the credential
        String libraryToken = jwt("A123456789");
        // Putting the same key again replaces the 401 answer, so the second tap succeeds.
        server.put("POST " + LIBRARY + "user/login/lib-1/3", "{\"status\":200,\"data\":{\"token\":\"" + libraryToken + "\"}}");
        // The Lambda answers with a JSON string whose content is the custom token, KMS-encrypted
        // and base64-encoded by kms.
        server.put("lambda/earFirebaseCreateCustom:master", "\"" + MemberTestSupport.kms(server, "custom-token-1") + "\"");
        ((EditText) login.getView().findViewById(R.id.edit_library_password)).setText("right");
        login.getView().findViewById(R.id.business_library_login_confirm).performClick();
        // The wait is on the request log, not on the UI: the exchange is the first visible sign
        // that the library token was accepted.
        assertTrue(MemberTestSupport.idleUntil(() -> server.requests().stream()
                .anyMatch(r -> r.path().contains("earFirebaseCreateCustom")), 20000));
        // A further second of idling, with a condition that never holds, lets work queued after
        // the exchange settle before the request is inspected.
        MemberTestSupport.idleUntil(() -> false, 1000);
        StubServer.Request lambda = server.requests().stream()
                .filter(r -> r.path().contains("earFirebaseCreateCustom")).findFirst().get();
        // The exchange body wraps its payload in an encrypted data field; unkms reverses kms so
        // that the JSON inside can be checked.
        String sent = new org.json.JSONObject(lambda.body()).getString("data");
        org.json.JSONObject request = new org.json.JSONObject(MemberTestSupport.unkms(server, sent));
        assertEquals("library", request.getString("type"));
        assertEquals(libraryToken, request.getString("token"));
        // The account is the reader id inside the library token's payload, which here is also the
        // typed account.
        assertEquals("A123456789", request.getString("account"));

        // business_login.html, once loaded, gets the login call and answers through its bridge
        BusinessLoginManager manager = (BusinessLoginManager) field(BusinessLoginFragment.class, "businessLoginManager", start);
        // Both the manager and its WebView are private fields, so they are reached by reflection
        // through field.
        runPage((WebView) field(BusinessLoginManager.class, "webView", manager));
        // A finishing activity with result code 200 marks the sign-in as complete.
        assertTrue(MemberTestSupport.idleUntil(activity::isFinishing, 20000));
        assertEquals(200, shadowOf(activity).getResultCode());
        // the page was given bid "Bundle_API_Prod" and customer id "account-1" (BusinessCredentialTask's order); the
        // user is stored under the customer id
        BusinessUser stored = MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getBusinessUser("account-1"));
        assertEquals("Bundle_API_Prod", stored.getCid());
        assertEquals(libraryToken, stored.getLibToken());
        assertEquals("A123456789", stored.getAccount());
        // The token time stamp must lie about an hour ahead of now: its value minus now minus
        // 3,600,000 ms must be within 60,000 ms either way.
        assertTrue(Math.abs(stored.getTokenTimeStamp() - System.currentTimeMillis() - 3600_000) < 60_000);
    }

    /** Loads business_login.html in the bridge's WebView: its script runs the call that the app left for the page. */
    private static void runPage(WebView page) throws Exception {
        // Firing onPageFinished first lets the app evaluate its pending call on the page; the
        // shadow records that call as the last evaluated JavaScript used below.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/business_login.html");
        String html = new String(page.getContext().getAssets().open("business_login.html").readAllBytes(), StandardCharsets.UTF_8);
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 runs the script in Rhino's interpreter instead of compiling it.
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            // The Java object registered under BusinessWebView is exposed to the script under the
            // same name, so the page's calls reach the app's bridge methods.
            ScriptableObject.putProperty(scope, "BusinessWebView",
                    org.mozilla.javascript.Context.javaToJS(shadowOf(page).getJavascriptInterface("BusinessWebView"), scope));
            // Only the text between the first <script> and </script> is taken; the + 8 skips the
            // eight characters of the opening tag. The app's call, stripped of its javascript:
            // prefix, is appended so that it runs after the page's functions are defined.
            js.evaluateString(scope, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"))
                    + shadowOf(page).getLastEvaluatedJavascript().replaceFirst("^javascript:", ""), "business_login.html", 1, null);
        } finally {
            // exit pairs with enter on this thread even when the script throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Set by each openLibrary call to the first page, so a test can still reach that fragment
     * after it has been replaced.
     */
    private static BusinessLoginFragment startPage;
    /**
     * Kept so a test can recreate, pause, stop and restart the same activity that openLibrary
     * built.
     */
    private static ActivityController<BusinessMemberActivity> controller;

    /** One way of signing in to the library (an entry of its authList). */
    private static String way(int authId, String authType, String authUrl) {
        // Builds one authList entry. The id, type and URL vary per way; the button and field
        // labels are fixed.
        return "{\"authId\":" + authId + ",\"auth_type\":\"" + authType + "\",\"auth_url\":\"" + authUrl
                + "\",\"buttonText\":\"借閱證\",\"account_text\":\"借閱證號\",\"password_text\":\"密碼\"}";
    }

    /** Opens the business login and taps the library's button; the library's ways decide the next page. */
    private static BusinessMemberActivity openLibrary(String... ways) throws Exception {
        // Registered before the activity is built, so the tap on the library row finds an answer;
        // the ways are joined with commas into the authList array.
        StandIn.server().put(LIBRARY + "getLibData/new/lib-1", "{\"status\":200,\"data\":{\"uid\":\"lib-1\","
                + "\"libname\":\"市立圖書館\",\"logo\":\"\",\"authList\":[" + String.join(",", ways) + "]}}");
        // setup runs create, start and resume, so the start page's list is in place when its row
        // is tapped.
        controller = Robolectric.buildActivity(BusinessMemberActivity.class, businessIntent()).setup();
        BusinessMemberActivity activity = controller.get();
        startPage = (BusinessLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Taps the button in adapter position 1 of the start page's list.
        tapRow(startPage.getView().findViewById(R.id.fragment_business_login_recyclerView), 1, R.id.adapter_business_login_button);
        // Waits up to ten seconds for the start page to be replaced. The result is not checked
        // here, so callers' casts to the expected page fail if it never changed.
        MemberTestSupport.idleUntil(() -> !(activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof BusinessLoginFragment), 10000);
        return activity;
    }

    private static void tapRow(RecyclerView rows, int position, int button) {
        // A measure plus a layout at a fixed 1080 by 1920 frame make the RecyclerView bind its
        // rows; without them, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        server.put("POST " + LIBRARY + "user/forgetPw/lib-1", "{\"status\":200}");
        BusinessMemberActivity activity = openLibrary(way(3, "A", ""));
        LibraryLoginFragment login = (LibraryLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The link replaces the login page with the reset page once the main looper runs.
        login.getView().findViewById(R.id.business_library_login_forgetPassword).performClick();
        shadowOf(getMainLooper()).idle();
        LibraryPasswordFragment reset =
                (LibraryPasswordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ((EditText) reset.getView().findViewById(R.id.edit_library_forget_password)).setText("A123456789");
        // The reset request runs off the main thread; its success shows as a dialog with the
        // success string.
        reset.getView().findViewById(R.id.btn_library_confirm_password).performClick();
        assertTrue(MemberTestSupport.idleUntil(() -> activity.getString(R.string.business_library_forget_pwd_msg_success)
                .equals(dialogText()), 10000));
        // The reset posts only the account, form-encoded.
        assertEquals("account=A123456789", server.requests().stream()
                .filter(r -> r.path().endsWith("/user/forgetPw/lib-1")).findFirst().get().body());
        // After the success message, the fragment shown is the library login again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryLoginFragment);
    }

    /**
     * The library answers late: after the login page was left (the activity re-created, as a turn of the device does), or
     * while the app is in the background on the forgotten-password page. Neither crashes; the reset page stays under
     * its message.
     */
    @Test
    public void libraryAnswersThatArriveLateDoNotCrash() throws Exception {
        // No clearRequests here: only the timing of the answers matters, not what was sent.
        StubServer server = StandIn.server();
        server.put("POST " + LIBRARY + "user/login/lib-1/3", "{\"status\":401,\"message\":\"wrong password\"}");
        server.put("POST " + LIBRARY + "user/forgetPw/lib-1", "{\"status\":200}");
        BusinessMemberActivity activity = openLibrary(way(3, "A", ""));
        // The paused executor holds the async tasks' work until runAll, so each answer is released
        // at a chosen point in the activity's life.
        PausedExecutorService requests = new PausedExecutorService();
        // Replacing the executor only after openLibrary lets the library data load at once; only
        // the later requests are held.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        LibraryLoginFragment login = (LibraryLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ((EditText) login.getView().findViewById(R.id.edit_library_account)).setText("A123456789");
        ((EditText) login.getView().findViewById(R.id.edit_library_password)).setText("wrong");
        login.getView().findViewById(R.id.business_library_login_confirm).performClick();
        // The activity is re-created while the wrong-password login is still held, so its refusal
        // arrives for a page that has been left.
        controller.recreate();
        requests.runAll();
        shadowOf(getMainLooper()).idle();
        BusinessMemberActivity again = controller.get();
        // The re-created activity shows the login page again rather than crashing or moving on.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryLoginFragment);

        ((LibraryLoginFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment)).getView()
                .findViewById(R.id.business_library_login_forgetPassword).performClick();
        shadowOf(getMainLooper()).idle();
        LibraryPasswordFragment reset = (LibraryPasswordFragment) again.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ((EditText) reset.getView().findViewById(R.id.edit_library_forget_password)).setText("A123456789");
        reset.getView().findViewById(R.id.btn_library_confirm_password).performClick();
        // Pausing, saving state and stopping put the activity in the background before the reset
        // answer is released.
        controller.pause().saveInstanceState(new Bundle()).stop();
        requests.runAll();
        shadowOf(getMainLooper()).idle();
        // After the restart, the success message is shown and the reset page is still the current
        // fragment beneath it.
        controller.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(again.getString(R.string.business_library_forget_pwd_msg_success), dialogText());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LibraryPasswordFragment);
    }

    @Test
    public void librarySingleSignOnPassesThePageTokenOn() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        // Registered before the sign-on, so the credential exchange has an answer when the page
        // finishes.
        server.put("lambda/earFirebaseCreateCustom:master", "\"" + MemberTestSupport.kms(server, "custom-token-3") + "\"");
        String sso = "https://reading.library.example/libService/sso/lib-1";
        // a library of two ways, password first: the list of ways opens the SSO page of the tapped one
        BusinessMemberActivity activity = openLibrary(way(3, "A", ""), way(4, "O", sso));
        LibraryFragment ways = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Adapter position 2 holds the button of the SSO way, as the loaded URL checked below
        // confirms.
        tapRow(ways.getView().findViewById(R.id.fragment_library_recyclerView), 2, R.id.adapter_library_loginBtn);
        shadowOf(getMainLooper()).idle();
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        WebView web = page.getView().findViewById(R.id.fragment_webView);
        assertEquals(sso, shadowOf(web).getLastLoadedUrl());

        // the library's sign-on page leaves its token in a cookie (the page's part)
        String ssoToken = jwt("B7654321");
        // The token is set in the CookieManager for the SSO URL, under the cookie name the app
        // reads for that page.
        CookieManager.getInstance().setCookie(sso, "2Bum2Tk=" + ssoToken);
        // Reporting the page as finished is what starts the cookie read and the exchange.
        shadowOf(web).getWebViewClient().onPageFinished(web, sso);
        assertTrue(MemberTestSupport.idleUntil(() -> server.requests().stream()
                .anyMatch(r -> r.path().contains("earFirebaseCreateCustom")), 20000));
        String sent = new org.json.JSONObject(server.requests().stream()
                .filter(r -> r.path().contains("earFirebaseCreateCustom")).findFirst().get().body()).getString("data");
        org.json.JSONObject request = new org.json.JSONObject(MemberTestSupport.unkms(server, sent));
        // The exchange carries the cookie's token, the reader id taken from its payload and the
        // library uid lib-1.
        assertEquals(ssoToken, request.getString("token"));
        assertEquals("B7654321", request.getString("account"));
        assertEquals("lib-1", request.getString("uid"));
    }

    /** A library token: a JWT whose payload names the reader. */
    private static String jwt(String readerId) {
        // The first and third segments are fixed text. Only the payload varies: {"id":readerId},
        // encoded as URL-safe base64 with no padding and no line wraps, as a JWT segment requires.
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(("{\"id\":\"" + readerId + "\"}")
                .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2ln";
    }

    /**
     * getDeclaredField looks only at the given class, so the field must be declared there, not
     * inherited.
     */
    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String dialogText() {
        // Only the most recent dialog counts; the method returns null when there is none or when
        // it has no dialog_text view, so a polling condition stays false instead of throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(R.id.dialog_text) == null) return null;
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }
}
