/*
 * Runs a phone login from the main page through PhoneFragment. It picks a country code in
 * PhoneCountryCodeFragment, exercises the number validation that enables the send button, and
 * hands a token to onSuccess for the member API to exchange for the member. It checks the returned
 * and stored member, and that the Bearer sent to credentials is the kms-encrypted ID token also
 * saved as idToken. Pages replace one another in R.id.fragment, so each is looked up again after
 * the main looper is idled.
 */
package com.galmebex.mobile.member.view.page;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.MemberActivityTest;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.database.UserDataManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.GetTokenResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.member.MemberUser;
import stubserver.StubServer;
import testsupport.StandIn;

import com.galmebex.mobile.member.MemberTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PhoneFragmentTest {
    private static final String API = "prod.member.example/ear/public/api/mobile/v1/";

    @Test
    public void phoneLoginStoresTheUser() throws Exception {
        StubServer server = StandIn.server();
        // Requests are cleared so that the filter below finds this test's credentials POST first.
        server.clearRequests();
        // The reply includes a JSON null avatar, an empty email and 5 points, alongside the
        // nickname and type checked on the stored member.
        server.put("POST " + API + "credentials", "{\"data\":\"" + MemberTestSupport.kms(server,
                "{\"id\":\"phone-1\",\"source_id\":\"s-1\",\"type\":3,\"account\":\"+886912345678\","
                        + "\"nickname\":\"小明\",\"avatar\":null,\"email\":\"\",\"points\":5,\"bind_type\":1}") + "\"}");
        server.put(API + "check_udnbinding", "{\"bind_type\":1}");

        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class,
                MemberActivityTest.memberIntent("JINFM_MAIN_PAGE")).setup().get();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        login.getView().findViewById(R.id.phoneLoginImg).performClick();
        // Idling commits the transaction the click started, so the lookup finds PhoneFragment
        // rather than LoginFragment.
        shadowOf(getMainLooper()).idle();
        PhoneFragment phone = (PhoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // the country code list comes from the asset; picking Hong Kong returns to the phone page
        phone.getView().findViewById(R.id.edit_country_code).performClick();
        shadowOf(getMainLooper()).idle();
        PhoneCountryCodeFragment codes =
                (PhoneCountryCodeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = codes.getView().findViewById(R.id.recyclerView_country_code);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 1 of the asset's list yields "+852"; clicking its row layout records the code on the
        // activity, where getPhoneCountryCode reads it, and returns to the phone page.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_country_code).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("+852", activity.getPhoneCountryCode());
        // The fragment is fetched again so the check reads the page now in R.id.fragment, not the
        // earlier reference.
        phone = (PhoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("+852", ((EditText) phone.getView().findViewById(R.id.edit_country_code)).getText().toString());

        // a number shorter than 8 digits is refused with the error, an empty one without it
        EditText number = phone.getView().findViewById(R.id.edit_phone_number);
        Button send = phone.getView().findViewById(R.id.btn_phone_verification);
        TextInputLayout numberLayout = phone.getView().findViewById(R.id.edit_layout_phone_number);
        // "0912" has 4 digits, fewer than 8, so send stays disabled and the error shows; an empty
        // field also disables send but clears the error, and the 9 digits of "912345678" enable
        // it.
        number.setText("0912");
        assertFalse(send.isEnabled());
        assertEquals(activity.getString(R.string.member_phone_verification_error), numberLayout.getError().toString());
        number.setText("");
        assertFalse(send.isEnabled());
        assertNull(numberLayout.getError());
        number.setText("912345678");
        assertTrue(send.isEnabled());

        // Firebase's phone sign-in hands the fragment the ID token; the member API answers with the member
        phone.onSuccess(new GetTokenResult("phone-id-token", 1893456000L));
        assertTrue(MemberTestSupport.idleUntil(activity::isFinishing, 20000));
        assertEquals(200, shadowOf(activity).getResultCode());
        // The caller receives the member as the serializable "user_data" extra of the result
        // intent.
        MemberUser returned = (MemberUser) shadowOf(activity).getResultIntent().getSerializableExtra("user_data");
        assertEquals("phone-1", returned.getUid());

        StubServer.Request post = server.requests().stream()
                .filter(r -> r.method().equals("POST") && r.path().endsWith("/v1/credentials")).findFirst().get();
        // Stripping "Bearer " leaves the encrypted token, which unkms turns back into the token
        // given to onSuccess.
        String sentToken = post.header("Authorization").substring("Bearer ".length());
        assertEquals("phone-id-token", MemberTestSupport.unkms(server, sentToken));

        MemberUser stored = MemberTestSupport.onWorker(
                () -> new UserDataManager(RuntimeEnvironment.getApplication()).getUser());
        assertEquals("phone-1", stored.getUid());
        assertEquals("小明", stored.getNickname());
        assertEquals(3, stored.getType());
        // The stored idToken is the encrypted string sent in the header, not the raw token from
        // Firebase.
        assertEquals(sentToken, stored.getIdToken());
    }
}
