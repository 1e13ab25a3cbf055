package app.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.member.MemberUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

/** The channel page's self-use purchase sheet (1000) shows the buy sheet with the member's balance. */
@RunWith(RobolectricTestRunner.class)
public class ProductPurchaseFragmentTest {

    @After
    public void signOut() throws Exception {
        JinFMApplication.setCurrentUser(null);
    }

    /**
     * Opens channel {@code id} for a member holding {@code points} and shows its purchase sheet in {@code mode}, as
     * ChannelFragment.openPurchaseSheet does once requestPurchase has checked the login (the Firebase token refresh,
     * which finds no Firebase user for this member set here); returns the sheet's ProductPurchaseFragment.
     */
    private static Fragment openSheet(MainActivity activity, int id, String title, int points, int mode) throws Exception {
        StandIn.server().put("media.example/ear/public/api/mobile/v2/channels/" + id,
                "{\"id\":" + id + ",\"title\":\"" + title + "\",\"imgCover\":\"https://media.example/cover.png\",\"author\":{\"id\":2,\"title\":\"作者\"},\"products\":[{\"id\":11,\"title\":\"整套\",\"productType\":1,"
                        + "\"points\":300,\"view_points\":300}],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, points, 1));
        activity.openChannel("2C", String.valueOf(id), 0);
        ChannelFragment[] page = new ChannelFragment[1];
        assertTrue(MainHost.idleUntil(() -> {
            page[0] = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getName());
            if (page[0] == null || page[0].getView() == null) return false;
            TextView name = page[0].getView().findViewById(R.id.name_text);
            return name.getText().toString().contains(title);
        }, 10000));

        ChannelBottomSheet.newInstance(id, mode, 0, false, "2C")
                .show(page[0].getChildFragmentManager(), "purchase bottom sheet");
        Fragment[] buy = new Fragment[1];
        assertTrue(MainHost.idleUntil(() -> {
            Fragment sheet = page[0].getChildFragmentManager().findFragmentByTag("purchase bottom sheet");
            if (sheet == null) return false;
            buy[0] = sheet.getChildFragmentManager().findFragmentByTag("b");
            return buy[0] instanceof ProductPurchaseFragment && buy[0].getView() != null;
        }, 10000));
        // The sheet's own login check finds no Firebase user for this member; the wallet refresh that the
        // program broadcasts after a balance change repaints it the same way.
        activity.sendBroadcast(new android.content.Intent("IabUserWalletRefresh").setPackage(activity.getPackageName()));
        MainHost.idleUntil(() -> false, 500);
        return buy[0];
    }

    @Test
    public void buySheetShowsTheBalance() throws Exception {
        MainActivity activity = MainHost.start();
        Fragment buy = openSheet(activity, 322, "付費頻道", 120, 1000);
        assertEquals(activity.getString(R.string.wallet_money_point, 120),
                ((TextView) buy.getView().findViewById(R.id.wallet_money_point)).getText().toString());
    }

    /** The gift sheet (1002): gift labels, only the channel product to give, and a present button once points suffice. */
    @Test
    public void giftSheetOffersTheChannelAsAPresent() throws Exception {
        MainActivity activity = MainHost.start();
        android.view.View view = openSheet(activity, 323, "贈禮頻道", 500, 1002).getView();
        assertEquals(activity.getString(R.string.gift_label),
                ((TextView) view.findViewById(R.id.price_label)).getText().toString());
        assertEquals(activity.getString(R.string.product_gift_description),
                ((TextView) view.findViewById(R.id.purchase_desc)).getText().toString());
        assertEquals(android.view.View.GONE, view.findViewById(R.id.purchase_period).getVisibility());
        androidx.recyclerview.widget.RecyclerView tiles = view.findViewById(R.id.product_purchase_RecyclerView);
        assertEquals(1, tiles.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.wallet_money_left_gift),
                ((TextView) view.findViewById(R.id.wallet_money_hint)).getText().toString());
        assertEquals(activity.getString(R.string.purchase_confirm_present),
                ((TextView) view.findViewById(R.id.btn_buy)).getText().toString());
    }
}
