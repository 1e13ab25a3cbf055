/*
 * Puts a RedeemCodeFragment straight into the main activity and submits two serials, an unknown
 * code and an empty one, through the input field and next button. For each, it waits for a new
 * dialog with a message view and checks the message is the not-found string. It then dismisses the
 * dialog and checks that the server recorded a PATCH to the coupons path ending with that serial.
 * The stub server's request log is cleared first so only this test's requests are searched.
 */
package app.redeem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.jinfm.R;
import app.borrow.MainHost;
import com.galmebex.jinfm.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import stubserver.StubServer;
import testsupport.StandIn;

/** A serial typed in the redeem screen is patched on the server; an unknown or empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeFragmentTest {

    @Test
    public void unknownOrEmptySerialIsRefusedAsNotFound() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        MainActivity activity = MainHost.start();
        // Idling the main looper runs the fragment transaction; the fragment is then fetched by
        // the tag equal to its class name.
        activity.showFragment(RedeemCodeFragment.newInstance(1000, -1, ""));
        shadowOf(getMainLooper()).idle();
        RedeemCodeFragment fragment = (RedeemCodeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RedeemCodeFragment.class.getName());
        assertNotNull(fragment);

        for (String serial : new String[]{"NOSUCHCODE", ""}) {
            ((EditText) fragment.getView().findViewById(R.id.fragment_redeem_code_input_text)).setText(serial);
            fragment.getView().findViewById(R.id.fragment_redeem_code_next_button).performClick();
            // The poll needs a showing dialog other than before, so a dialog left from the first
            // serial cannot satisfy it on the second pass.
            Dialog before = ShadowDialog.getLatestDialog();
            assertTrue(MainHost.idleUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing() && d.findViewById(android.R.id.message) != null;
            }, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.redeem_error_msg_404),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // The expected path is built from the current serial, so each pass matches only a
            // PATCH for its own serial.
            assertTrue(server.requests().stream().anyMatch(r -> r.method().equals("PATCH")
                    && r.path().equals("/ear/public/api/mobile/v1/coupons/" + serial)));
        }
    }

}
