/*
 * Starts MainActivity with no member signed in, hands it an intent whose extras name a coupon and
 * its id, and runs handleIntent, which must show a CouponDialogFragment tagged "dialog". The
 * looper is idled after each step so the fragment transaction, and later the click's activity
 * start, have run before they are checked. The started intent is read from the Robolectric shadow,
 * so the member page is not really launched.
 */
package app.coupon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galmebex.jinfm.R;
import app.borrow.MainHost;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.mobile.member.MemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A coupon link routed by MainActivity opens the coupon dialog; a guest is asked to sign in and the
 * confirm button opens the member page (nothing is redeemed).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDialogFragmentTest {

    @Test
    public void couponLinkAsksAGuestToSignIn() {
        MainActivity activity = MainHost.start();
        // setIntent alone does not route the link; handleIntent below reads these extras.
        activity.setIntent(new Intent().putExtra("ext1", "coupon").putExtra("pushId", "GIFT123"));

        activity.handleIntent();
        shadowOf(getMainLooper()).idle();

        CouponDialogFragment dialog = (CouponDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        TextView title = dialog.getView().findViewById(R.id.tv_coupon_title);
        // A guest gets the sign-in title, not a redeem prompt.
        assertEquals(activity.getString(R.string.coupon_dialog_login_title), title.getText().toString());

        dialog.getView().findViewById(R.id.tv_coupon_confirm_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MemberActivity.class.getName(), started.getComponent().getClassName());
    }
}
