package com.galmebex.tools.snslogin.view;

import static com.galmebex.tools.snslogin.SnsLogin.dialogMessage;
import static com.galmebex.tools.snslogin.SnsLogin.memberListIntent;
import static com.galmebex.tools.snslogin.SnsLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galmebex.tools.snslogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberBindingFragmentTest {

    /** Job 3: an empty password and an e-mail already taken are answered by dialogs; a refused bind shows its code's message. */
    @Test
    public void bindPageAnswersEmptyFieldTakenEmailAndRefusedBind() {
        StubServer server = StandIn.server();
        server.put("POST umapi.portal.example/member/wbs/MemberBind", "{\"status\":\"002\",\"message\":\"wrong password\"}");
        server.clearRequests();
        MemberListActivity activity = Robolectric.buildActivity(MemberListActivity.class, memberListIntent()).setup().get();
        activity.toFragment(MemberBindingFragment.newInstance("app_udnnews", true,
                "{\"status\":\"003\",\"email\":\"fb@example.com\",\"uid\":\"uid-1\",\"access_token\":\"fb-token\"}",
                "{\"status\":\"200\"}"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment) instanceof MemberBindingFragment);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.member_list_fragment).requireView();

        page.findViewById(R.id.member_binding_submit).performClick();
        assertEquals(activity.getString(R.string.member_reg_required_field_hint), dialogMessage());

        page.findViewById(R.id.member_binding_not_udn_radiobtn_layout).performClick();
        assertEquals(activity.getString(R.string.member_reg_bind_error_004), dialogMessage());

        ((EditText) page.findViewById(R.id.member_binding_password_edit)).setText("secret1");
        page.findViewById(R.id.member_binding_submit).performClick();
        waitFor(() -> activity.getString(R.string.member_bind_error_002).equals(dialogMessage()));
        StubServer.Request bind = server.requests().stream().filter(r -> r.path().endsWith("MemberBind")).findFirst().orElseThrow();
        assertTrue(bind.body(), bind.body().contains("fb%40example.com") && bind.body().contains("secret1"));
    }
}
