/*
 * Stubs the coupons request with one coupon tied to a paid channel, signs in, and opens the coupon
 * list from the account page's coupon row. It waits for the list to hold the footer plus that
 * coupon and checks the coupon row's channel name. It opens the redemption dialog from the footer
 * and dismisses it. Then it taps the coupon row and expects GiftCouponFragment to show the same
 * channel name. The @After hook clears the signed-in user.
 */
package app.redeem;

import static app.mine.MineScreens.await;
import static app.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coupon.gift.GiftCouponFragment;
import app.mine.MineScreens;
import app.property.AccountFragment;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import dialog.RedemptionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

/**
 * The account page's coupon row lists the member's coupons from the server; a coupon opens its own
 * page, and the list's online-redemption row opens the redemption dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListFragmentTest {

    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void membersCouponsListAndOpen() throws Exception {
        // The single coupon has a channel with id 322 and null gift and receive customers; only
        // the channel title is asserted, both on the row and on the coupon page.
        StandIn.server().put("prod.service.example/ear/public/api/mobile/v1/coupons",
                "[{\"id\":5,\"type\":5,\"number\":\"MKT555\",\"title\":\"折價\",\"points\":50,\"coupon_channel_type\":1,"
                        + "\"enter_date\":\"2026-01-01T00:00:00Z\",\"coupon_start\":\"2026-01-01T00:00:00Z\","
                        + "\"coupon_end\":\"2030-12-31T00:00:00Z\",\"coupon_extension\":null,\"point_consume\":null,"
                        + "\"channel\":{\"id\":322,\"title\":\"付費頻道\",\"imgCover\":\"\",\"author\":{\"id\":2,\"title\":\"作者\"}},"
                        + "\"gift_customer\":null,\"receive_customer\":null}]");
        MainActivity activity = MineScreens.start();
        MineScreens.signIn();
        MineScreens.tab(activity, R.id.navigation_setting);
        AccountFragment account = await(activity, AccountFragment.class);
        account.getView().findViewById(R.id.account_coupon).performClick();
        CouponListFragment list = await(activity, CouponListFragment.class);
        assertNotNull(list);

        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Row 0 is the footer (count and the online-redemption row), the coupons follow.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2
                && rows.findViewHolderForAdapterPosition(1) != null, 10000));
        View couponRow = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("付費頻道", ((TextView) couponRow.findViewById(R.id.channel_name)).getText().toString());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.online_redemption).performClick();
        // The dialog is found by the tag equal to RedemptionDialog's simple class name; the poll
        // fails after 5000 if nothing was added under that tag.
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(RedemptionDialog.class.getSimpleName()) != null, 5000));
        ((RedemptionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(RedemptionDialog.class.getSimpleName())).dismiss();
        // Idles 200 after the dismiss so the dialog is gone before the coupon row is tapped.
        idleUntil(() -> false, 200);

        // The row view captured before the dialog is tapped, so the list must still hold that view
        // after the dialog closes.
        couponRow.performClick();
        GiftCouponFragment page = await(activity, GiftCouponFragment.class);
        assertEquals("付費頻道", ((TextView) page.getView().findViewById(R.id.channelText)).getText().toString());
    }
}
