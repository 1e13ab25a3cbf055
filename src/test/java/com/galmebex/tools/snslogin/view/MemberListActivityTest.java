/*
 * Robolectric tests of MemberListActivity, the login hub. They cover the Facebook, LINE and Google
 * token checks, the binding list for a token known to several members, and the UDN web login
 * through the WebView's JavaScript bridge. Each test starts a fresh activity with open() and
 * inspects the fragment in member_list_fragment through shown(). StubServer routes are set before
 * the actions that call them. Results are read from the finished activity's result intent and, for
 * logins that store a member, from WebMemberDBHelper.
 */
package com.galmebex.tools.snslogin.view;

import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.page.Fragment_WebMember;
import com.galmebex.tools.snslogin.sqlite.WebMemberDBHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest {
    /**
     * Endpoint prefix for the token checks and bindings; recorded request paths start at
     * /fb_member/, without the host.
     */
    private static final String API = "member-api.example/fb_member/";

    private static MemberListActivity open() {
        return Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
    }

    private static Fragment shown(MemberListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment);
    }

    /** The hub shows the four buttons; the Facebook, LINE and Google login checks post the token and return memberDataJson. */
    @Test
    public void loginHubChecksTokenAndReturnsMemberData() throws Exception {
        StubServer server = StandIn.server();
        server.put("POST " + API + "fb/login", "{\"return_code\":\"000\",\"return_message\":\"ok\",\"email\":\"fb@example.com\"}");
        server.put("POST " + API + "line/login", "{\"return_code\":\"000\",\"return_message\":\"ok\",\"email\":\"line@example.com\"}");
        server.clearRequests();

        MemberListActivity activity = open();
        assertTrue(shown(activity) instanceof MemberListFragment);
        View root = shown(activity).requireView();
        // All four login buttons must be visible on the first screen.
        for (int id : new int[]{R.id.member_list_udn_btn, R.id.member_list_fb_btn, R.id.member_list_google_btn, R.id.member_list_line_btn}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }

        activity.FbCheck("fb-token", "2");
        // A 000 answer finishes the activity with RESULT_OK, with no page in between.
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("fb@example.com", new JSONObject(result.getStringExtra(MemberListActivity.MEMBER_DATA_JSON)).getString("email"));
        // The Facebook check is expected to be the last request made.
        StubServer.Request posted = server.requests().get(server.requests().size() - 1);
        assertEquals("/fb_member/fb/login", posted.path());
        assertTrue(posted.body(), posted.body().contains("access_token=fb-token"));

        // LINE: the button opens LINE's login screen, whose ID token the LINE login check posts
        MemberListActivity second = open();
        shown(second).requireView().findViewById(R.id.member_list_line_btn).performClick();
        // The LINE button starts LineLoginActivity for a result. That activity is built here from
        // the same intent, and its result code and intent are fed back to the hub.
        Intent lineLogin = shadowOf(second).getNextStartedActivityForResult().intent;
        Activity line = Robolectric.buildActivity(com.linecorp.linesdk.auth.LineLoginActivity.class, lineLogin).setup().get();
        shadowOf(second).receiveResult(lineLogin, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        waitFor(second::isFinishing);
        assertEquals("line@example.com", new JSONObject(shadowOf(second).getResultIntent()
                .getStringExtra(MemberListActivity.MEMBER_DATA_JSON)).getString("email"));
        StubServer.Request lineCheck = server.requests().stream()
                .filter(r -> r.path().equals("/fb_member/line/login")).findFirst().orElseThrow();
        // The LINE check posts the idToken that LineLoginActivity returned as its access_token.
        assertTrue(lineCheck.body(), lineCheck.body().contains("access_token="
                + shadowOf(line).getResultIntent().getStringExtra("idToken")));

        // Google: the sign-in activity hands back its credential (request 1) the way play-services-auth does
        server.put("POST " + API + "google/login", "{\"return_code\":\"000\",\"email\":\"g@example.com\",\"account\":\"g@example.com\","
                + "\"cookies\":{\"um2\":\"GU2\"},\"token_for_business\":\"tb-1\"}");
        // This builds the parcel the Google sign-in result carries: a SafeParcel object with field
        // 1 set to the id and field 7 to the ID token, marshalled to bytes under
        // "sign_in_credential" and accompanied by a success Status under "status".
        Parcel credential = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(credential);
        SafeParcelWriter.writeString(credential, 1, "g@example.com", false); // SignInCredential: 1 id, 7 googleIdToken
        SafeParcelWriter.writeString(credential, 7, "google-id-token", false);
        SafeParcelWriter.finishObjectHeader(credential, header);
        Intent signIn = new Intent().putExtra("sign_in_credential", credential.marshall());
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, signIn, "status");
        // marshall has already copied the parcel into the byte array held by the intent, so the
        // parcel can be recycled.
        credential.recycle();
        MemberListActivity third = open();
        // Request code 1 is the Google sign-in, as the comment above notes, so this call stands in
        // for the sign-in activity returning.
        third.onActivityResult(1, Activity.RESULT_OK, signIn);
        waitFor(third::isFinishing);
        assertEquals("g@example.com", new JSONObject(shadowOf(third).getResultIntent()
                .getStringExtra(MemberListActivity.MEMBER_DATA_JSON)).getString("email"));
        StubServer.Request google = server.requests().stream().filter(r -> r.path().equals("/fb_member/google/login")).findFirst().orElseThrow();
        // The Google check posts the credential's ID token as access_token.
        assertTrue(google.body(), google.body().contains("access_token=google-id-token"));
    }

    /** A token known to two members opens FBCheckFragment, the chosen member is bound; one member is bound at once; ActivateService posts. */
    @Test
    public void bindingListBindsChosenMember() throws Exception {
        StubServer server = StandIn.server();
        MemberListActivity activity = fbBindingList(server, "two@example.com");
        View page = shown(activity).requireView();
        ((RadioButton) page.findViewById(1)).setChecked(true);
        ((EditText) page.findViewById(R.id.password_editText)).setText("secret1");
        page.findViewById(R.id.button_submit).performClick();

        waitFor(activity::isFinishing);
        // A completed binding returns MEMBER_DATA_STATUS "004".
        assertEquals("004", shadowOf(activity).getResultIntent().getStringExtra(MemberListActivity.MEMBER_DATA_STATUS));
        StubServer.Request bind = server.requests().stream().filter(r -> r.path().endsWith("member-binding")).findFirst().orElseThrow();
        assertTrue(bind.body(), bind.body().contains("c2") && bind.body().contains("two%40example.com"));

        // The second argument is passed as 0; the test only checks that a member/activateService
        // request is made.
        activity.callActivateService("c2", 0);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("member/activateService")));

        // a LINE token known to one member binds it at once (this site needs no password)
        server.put("POST " + API + "line/login", "{\"return_code\":\"001\",\"member_list\":[{\"email\":\"one@example.com\",\"cas_id\":\"c1\"}]}");
        server.put("POST " + API + "line/binding", "{\"return_code\":\"000\",\"email\":\"one@example.com\"}");
        MemberListActivity line = open();
        // The single-member answer leads straight to line/binding, with no list shown.
        line.lineCheck("line-token", "2");
        waitFor(line::isFinishing);
        assertEquals("004", shadowOf(line).getResultIntent().getStringExtra(MemberListActivity.MEMBER_DATA_STATUS));
        StubServer.Request lineBind = server.requests().stream().filter(r -> r.path().endsWith("line/binding")).findFirst().orElseThrow();
        assertTrue(lineBind.body(), lineBind.body().contains("cas_id=c1") && lineBind.body().contains("access_token=line-token"));
    }

    /** A Facebook token known to two members (c1, c2) opens the binding list; the binding answers for boundEmail. */
    private static MemberListActivity fbBindingList(StubServer server, String boundEmail) {
        server.put("POST " + API + "fb/login", "{\"return_code\":\"001\",\"member_list\":["
                + "{\"email\":\"one@example.com\",\"cas_id\":\"c1\"},{\"email\":\"two@example.com\",\"cas_id\":\"c2\"}]}");
        server.put("POST " + API + "member-binding", "{\"return_code\":\"000\",\"email\":\"" + boundEmail + "\"}");
        server.clearRequests();
        MemberListActivity activity = open();
        activity.FbCheck("fb-token", "2");
        waitFor(() -> shown(activity) instanceof FBCheckFragment);
        return activity;
    }

    /** With no member picked, the binding list binds the first one (it used to crash on the submit). */
    @Test
    public void bindingListWithNoPickBindsTheFirstMember() throws Exception {
        StubServer server = StandIn.server();
        // With no radio checked, the bind is expected to use c1, the first member in the list.
        MemberListActivity activity = fbBindingList(server, "one@example.com");
        View page = shown(activity).requireView();
        ((EditText) page.findViewById(R.id.password_editText)).setText("secret1");
        page.findViewById(R.id.button_submit).performClick();

        waitFor(activity::isFinishing);
        StubServer.Request bind = server.requests().stream().filter(r -> r.path().endsWith("member-binding")).findFirst().orElseThrow();
        assertTrue(bind.body(), bind.body().contains("c1") && bind.body().contains("one%40example.com"));
    }

    /** The UDN button opens the web login; the page's AndroidEDNFunction.loginResult stores the member and returns it. */
    @Test
    public void webLoginStoresMember() throws Exception {
        MemberListActivity activity = open();
        shown(activity).requireView().findViewById(R.id.member_list_udn_btn).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_WebMember);
        WebView web = shown(activity).requireView().findViewById(R.id.member_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.member-portal.example/member/login.jsp?site=app_jinfm"));
        Fragment_WebMember.MyJavaInterface bridge = (Fragment_WebMember.MyJavaInterface) shadowOf(web).getJavascriptInterface("AndroidEDNFunction");
        // what the login page leaves in the WebView's cookie store
        android.webkit.CookieManager.getInstance().setCookie("https://new.member-portal.example/member/wbs/MemberAppLogin", "um2=U2");
        android.webkit.CookieManager.getInstance().setCookie("https://new.member-portal.example/member/wbs/MemberAppLogin", "udnmember=m1");
        bridge.loginResult("{\"status\":\"200\",\"message\":\"ok\",\"account\":\"web@example.com\",\"email\":\"web@example.com\"}");
        waitFor(activity::isFinishing);
        assertEquals("web@example.com", new JSONObject(shadowOf(activity).getResultIntent()
                .getStringExtra(MemberListActivity.MEMBER_DATA_JSON)).getString("account"));

        Cursor row = new WebMemberDBHelper(activity).getMemberData("web@example.com");
        assertTrue(row.moveToFirst());
        assertEquals("web@example.com", row.getString(row.getColumnIndexOrThrow("email")));
        // A web login is stored with member_from UDN.
        assertEquals("UDN", row.getString(row.getColumnIndexOrThrow("member_from")));
        row.close();
    }

    /** A page of another site that the login page led to calls the bridge: its result is not taken for a login. */
    @Test
    public void aLoginResultFromAnotherSiteIsRefused() {
        MemberListActivity activity = open();
        shown(activity).requireView().findViewById(R.id.member_list_udn_btn).performClick();
        waitFor(() -> shown(activity) instanceof Fragment_WebMember);
        WebView web = shown(activity).requireView().findViewById(R.id.member_webview);
        // After this load the WebView's current page is on another host, and the bridge call below
        // comes from that page.
        web.loadUrl("https://pages.example/news");
        Fragment_WebMember.MyJavaInterface bridge = (Fragment_WebMember.MyJavaInterface) shadowOf(web).getJavascriptInterface("AndroidEDNFunction");
        bridge.loginResult("{\"status\":\"200\",\"message\":\"ok\",\"account\":\"other@example.com\",\"email\":\"other@example.com\"}");
        // The main looper is idled so that any work posted by loginResult runs before the asserts.
        // The activity must stay open and no row may be stored for the account.
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        Cursor row = new WebMemberDBHelper(activity).getMemberData("other@example.com");
        assertFalse(row.moveToFirst());
        row.close();
    }
}
