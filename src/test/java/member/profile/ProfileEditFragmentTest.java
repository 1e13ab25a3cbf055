/*
 * Drives the profile editor through MainActivity against a stub server. The server holds encrypted
 * credentials for a member, and the test signs in, opens the settings tab and taps the account
 * page's edit button. Submitting an empty nickname must show a dialog and send no PATCH.
 * Submitting a non-empty nickname must PATCH the credentials path with the bearer header and the
 * nickname in the body. The same page's delete-account row must then open DeleteAccountFragment.
 */
package member.profile;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import app.deleteaccount.DeleteAccountFragment;
import app.mine.MineScreens;
import app.property.AccountFragment;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import testsupport.StandIn;

/** The profile page refuses an empty nickname, PATCHes a new one, and opens account deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditFragmentTest {
    /**
     * Host and path without a scheme, the key the stub server answers on; the PATCH is later
     * checked against the path part alone.
     */
    private static final String CREDENTIALS = "prod.service.example/ear/public/api/mobile/v1/credentials";

    /**
     * The current user is set through a static call, so it is cleared after each test to keep a
     * signed-in member out of the next one.
     */
    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void emptyNicknameIsRefusedAndANewOneIsPatched() throws Exception {
        StubServer server = StandIn.server();
        // The member JSON is encrypted through server.kmsEncrypt and Base64-encoded, then served
        // as the credentials document's data field.
        String data = Base64.getEncoder().encodeToString(
                server.kmsEncrypt("{\"id\":\"1001\",\"account\":\"0912345678\",\"nickname\":\"大明\"}".getBytes(UTF_8)));
        server.put(CREDENTIALS, "{\"data\":\"" + data + "\"}");
        // Signing in comes before start, so MainActivity starts with a member.
        MineScreens.signIn();
        MainActivity activity = MineScreens.start();
        MineScreens.tab(activity, R.id.navigation_setting);
        await(activity, AccountFragment.class).getView().findViewById(R.id.account_btn_edit).performClick();
        ProfileEditFragment profile = await(activity, ProfileEditFragment.class);
        EditText nickname = profile.getView().findViewById(R.id.editText_profile_edit_nickname);
        // Drops the start-up requests, so the PATCH checks below only see what the submits send.
        server.clearRequests();

        nickname.setText("");
        profile.getView().findViewById(R.id.textView_profile_edit_submit).performClick();
        // The condition never holds, so this just runs the looper for 300 ms to let the dialog
        // appear and any request go out.
        idleUntil(() -> false, 300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertFalse(server.requests().stream().anyMatch(r -> r.method().equals("PATCH")));
        prompt.dismiss();

        nickname.setText("大明");
        profile.getView().findViewById(R.id.textView_profile_edit_submit).performClick();
        assertTrue(idleUntil(() -> server.requests().stream().anyMatch(r -> r.method().equals("PATCH")), 10000));
        StubServer.Request patch = server.requests().stream().filter(r -> r.method().equals("PATCH")).findFirst().get();
        assertEquals("/ear/public/api/mobile/v1/credentials", patch.path());
        assertEquals("Bearer token-1", patch.header("Authorization"));
        assertTrue(patch.body().contains("\"nickname\":\"大明\""));
        // After the PATCH, the test waits up to 10 s for the nickname label to read the account
        // value from the credentials document.
        assertTrue(idleUntil(() -> "0912345678".equals(((TextView) profile.getView()
                .findViewById(R.id.textView_profile_edit_nickname)).getText().toString()), 10000));

        profile.getView().findViewById(R.id.textView_profile_edit_delete_account).performClick();
        assertNotNull(await(activity, DeleteAccountFragment.class));
    }
}
