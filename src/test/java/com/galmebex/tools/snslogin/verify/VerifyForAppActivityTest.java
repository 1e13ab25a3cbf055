/*
 * Robolectric test of VerifyForAppActivity's phone activation. The activity is built from an
 * intent carrying the phone, cas_id and site extras. On entry it sends a code to the phone.
 * Submitting with an empty name is refused without a request, while a name and code produce an
 * encrypted activation request, and dismissing the dialog that follows finishes the activity.
 */
package com.galmebex.tools.snslogin.verify;

import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmebex.tools.snslogin.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VerifyForAppActivityTest {
    private static final String API = "member-api.example/fb_member/member/";

    /** The page sends the code on entry, refuses an empty name, activates with name and code, then closes. */
    @Test
    public void phoneActivationForAnotherApp() throws Exception {
        StubServer server = StandIn.server();
        server.put(API + "resendVerifyPhone", "{\"status\":true,\"statusCode\":\"000\"}");
        server.put("POST " + API + "activateMemberByActtel", "{\"status\":true,\"statusCode\":\"000\"}");
        server.clearRequests();

        // The phone becomes the acttel query value and cas_id becomes the id in the activation
        // body. The e-mail extra is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyForAppActivity.class)
                .putExtra("phone", "0912345678").putExtra("cas_id", "cas-7").putExtra("email", "")
                .putExtra("site", "2").putExtra("siteName", "app_jinfm").putExtra("isOfficial", true);
        VerifyForAppActivity activity = Robolectric.buildActivity(VerifyForAppActivity.class, intent).setup().get();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("resendVerifyPhone")));
        // get(0) depends on the log having been cleared before the activity was built, so that the
        // code request made on entry comes first.
        assertTrue(server.requests().get(0).query().contains("acttel=0912345678"));

        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).requireView();
        int[] boxes = {R.id.otpBox1, R.id.otpBox2, R.id.otpBox3, R.id.otpBox4};
        // The boxes get 5, 6, 7 and 8, which is the authcode "5678" checked later.
        for (int i = 0; i < 4; i++) ((EditText) page.findViewById(boxes[i])).setText(String.valueOf(i + 5));
        page.findViewById(R.id.member_page_submit_button).performClick();
        // With the name still empty, the prompt error shows and no activation request is made.
        assertEquals(View.VISIBLE, page.findViewById(R.id.member_page_security_prompt_error_tv).getVisibility());
        assertTrue(server.requests().stream().noneMatch(r -> r.path().endsWith("activateMemberByActtel")));

        ((EditText) page.findViewById(R.id.editText_udn_real_name)).setText("王小明");
        page.findViewById(R.id.member_page_submit_button).performClick();
        // Both conditions are awaited, because the request is recorded before the dialog that
        // reports its answer appears.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("activateMemberByActtel")) && ShadowDialog.getLatestDialog() != null);
        StubServer.Request activation = server.requests().stream().filter(r -> r.path().endsWith("activateMemberByActtel")).findFirst().orElseThrow();
        // As on the other native pages, the body's "data" field is Base64 of a KMS-encrypted JSON
        // object.
        JSONObject sent = new JSONObject(new String(server.kmsDecrypt(Base64.getDecoder().decode(new JSONObject(activation.body()).getString("data"))), StandardCharsets.UTF_8));
        assertEquals("cas-7", sent.getString("id"));
        assertEquals("5678", sent.getString("authcode"));
        assertEquals("王小明", sent.getString("answer"));
        // Dismissing the success dialog is what finishes the activity, which the last waitFor
        // checks.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(activity::isFinishing);
    }
}
