/*
 * Covers two UDN paths through MemberActivity using Robolectric and the stub server. The first
 * opens the bind instruction page for an existing phone member whose check_udnbinding reply has
 * bind_type 0. It follows the bind button to MemberListActivity, feeds back a UDN member, and
 * checks the bind_udn request, the dialog, result code 500 and the stored bind type. The second
 * starts on the main login page and returns a UDN member from the list. It checks that the
 * encrypted member sent to the custom-token Lambda decrypts to the expected um2, and that
 * confirming the error dialog finishes the activity with result code 300.
 */
package com.galmebex.mobile.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.tools.snslogin.view.MemberListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.member.MemberUser;
import app.page.ErrorFragment;
import stubserver.StubServer;
import testsupport.StandIn;

/** A signed-in member not yet bound to a UDN account binds one through the UDN login list. */
@RunWith(RobolectricTestRunner.class)
public class UdnLoginTest {
    /**
     * Same member API prefix as the other login tests; the bind_udn key adds the "POST " method
     * prefix.
     */
    private static final String API = "prod.member.example/ear/public/api/mobile/v1/";

    @Test
    public void bindUdnMemberReturnsTheBoundUser() throws Exception {
        StubServer server = StandIn.server();
        // Recorded requests are cleared because the stream below takes the first matching bind_udn
        // POST, and a request left by another test could otherwise match.
        server.clearRequests();
        // bind_type 0 makes the activity show the bind instruction page; the jinfm value reaches
        // the list as UDN_WEBLOGIN_COOKIE.
        server.put(API + "check_udnbinding", "{\"bind_type\":0,\"jinfm\":\"jinfm-cookie-1\"}");
        server.put("POST " + API + "bind_udn", "{\"status\":200}");
        // A phone member of type 3 holding "enc-token", the value the bind request must send after
        // "Bearer ".
        MemberUser user = new MemberUser("phone-1", "s-1", 3, "+886912345678", "小明", null, "enc-token", 1893456000L,
                null, null, 0, 0);
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                MemberActivityTest.memberIntent("JINFM_BIND_INSTRUCTION_PAGE", user)).setup().get();

        // not bound yet: the bind instruction page, whose button opens the UDN login list with the cookie
        assertTrue(MemberTestSupport.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof ErrorFragment, 10000));
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
                .findViewById(R.id.error_bind_button).performClick();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MemberListActivity.class.getName(), list.getComponent().getClassName());
        // The list is told to go straight to the UDN login page, with the cookie from
        // check_udnbinding and the site name "app_jinfm".
        assertTrue(list.getBooleanExtra("GO_UDN_LOGIN_PAGE", false));
        assertEquals("jinfm-cookie-1", list.getStringExtra("UDN_WEBLOGIN_COOKIE"));
        assertEquals("app_jinfm", list.getStringExtra("siteName"));

        // the list answers request 1100 with the UDN member
        Intent data = new Intent().putExtra("memberDataJson",
                "{\"from\":\"UDN\",\"um2\":\"um2-value\",\"account\":\"udn-reader\",\"email\":\"r@udn.example\"}");
        // receiveResult hands the reply to the activity as the result of the intent it started,
        // with memberDataJson carrying the UDN member's um2 and account.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, data);
        assertTrue(MemberTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // get() throws NoSuchElementException when no matching request was recorded, so a missing
        // bind call fails here.
        StubServer.Request bind = server.requests().stream()
                .filter(r -> r.method().equals("POST") && r.path().endsWith("/v1/bind_udn")).findFirst().get();
        assertEquals("Bearer enc-token", bind.header("Authorization"));
        // The bind sends um2 and the account, as udn_id, in the query string in that order.
        assertEquals("um2=um2-value&udn_id=udn-reader", bind.query());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The stub's bind_udn reply carries only a status, yet the returned member in "user_data"
        // and the stored one both end up with bind type 1.
        assertEquals(500, shadowOf(activity).getResultCode());
        MemberUser bound = (MemberUser) shadowOf(activity).getResultIntent().getSerializableExtra("user_data");
        assertEquals(Integer.valueOf(1), bound.getBindType());
        MemberUser stored = MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getUser());
        // The stored uid is still the phone member's, so binding updates that member rather than
        // storing the UDN account as a new user.
        assertEquals("phone-1", stored.getUid());
        assertEquals(Integer.valueOf(1), stored.getBindType());
    }

    @Test
    public void udnLoginThatFirebaseRefusesEndsWithTheSystemError() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        // Only the Lambda is stubbed here, and its reply is a quoted JSON string of the
        // kms-encrypted custom token; credentials and check_udnbinding are never reached because
        // sign-in stops first.
        server.put("lambda/earFirebaseCreateCustom:master", "\"" + MemberTestSupport.kms(server, "custom-token-2") + "\"");
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                MemberActivityTest.memberIntent("JINFM_MAIN_PAGE")).setup().get();
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
                .findViewById(R.id.udnLoginImg).performClick();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MemberListActivity.class.getName(), list.getComponent().getClassName());

        Intent data = new Intent().putExtra("memberDataJson",
                "{\"from\":\"UDN\",\"um2\":\"um2-value\",\"account\":\"udn-reader\",\"email\":\"r@udn.example\"}");
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, data);
        // the Lambda makes the custom token from the encrypted UDN member; Firebase refuses it (it is no JWT)
        assertTrue(MemberTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        StubServer.Request lambda = server.requests().stream()
                .filter(r -> r.path().contains("earFirebaseCreateCustom")).findFirst().get();
        // The Lambda body's "data" holds the kms-encrypted UDN member; unkms with the same server
        // reverses the encryption, exposing um2 and the type "udn-um2".
        String sent = new org.json.JSONObject(lambda.body()).getString("data");
        org.json.JSONObject member = new org.json.JSONObject(MemberTestSupport.unkms(server, sent));
        assertEquals("um2-value", member.getString("um2"));
        assertEquals("udn-um2", member.getString("type"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the error dialog ends the activity with result code 300.
        assertEquals(300, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
