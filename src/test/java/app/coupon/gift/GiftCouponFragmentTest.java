/*
 * Signs a member in, builds a CouponInfo for a present coupon by hand and shows GiftCouponFragment
 * for the giver through showFragmentIfResumed. The page must show the serial and hold a bitmap in
 * its QR image. Tapping preview opens a CouponDialogFragment tagged "GiftPreviewDialog"; tapping
 * its share button must both start a chooser intent and post to the gift message endpoint for the
 * serial. The request log is cleared just before the share tap, so only that tap's requests are
 * searched.
 */
package app.coupon.gift;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.borrow.MainHost;
import app.coupon2.GiftType;
import app.member.MemberUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.StandIn;

/**
 * The gift page of a present coupon shows its serial with a QR code; the preview shares the gift
 * after posting the giver's message to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCouponFragmentTest {

    /**
     * Clears the member this test sets, so later tests in the same process start as guests.
     */
    @After
    public void signOut() {
        JinFMApplication.setCurrentUser(null);
    }

    @Test
    public void giftShowsQrCodeAndPreviewSharesIt() throws Exception {
        StubServer server = StandIn.server();
        MainActivity activity = MainHost.start();
        JinFMApplication.setCurrentUser(new MemberUser("m-7", "s-7", 2, "bo", "Bo", null, "token", 1893456000L,
                "bo@example.com", null, 120, 1));
        CouponInfo info = new CouponInfo();
        info.setSerialNumber("GIFT777");
        info.setChannelTitle("測試頻道");
        info.setStartTime("2026-01-01T00:00:00Z");
        info.setEndTime("2026-12-31T00:00:00Z");
        // The giver's details that the page and the preview draw from.
        info.setGiftCustomer(new CouponInfo.GiftCustomer("7", "bo", "Bo", ""));

        activity.showFragmentIfResumed(GiftCouponFragment.newInstanceFromInfo(GiftType.PRESENT_GIFT_GIVER.getValue(), info));
        shadowOf(getMainLooper()).idle();
        GiftCouponFragment page = (GiftCouponFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GiftCouponFragment.class.getName());
        assertEquals("GIFT777", ((TextView) page.getView().findViewById(R.id.serialText)).getText().toString());
        // The QR code is drawn into a bitmap, so a BitmapDrawable in the image view shows the
        // serial was encoded.
        assertTrue(((ImageView) page.getView().findViewById(R.id.qrImage)).getDrawable() instanceof BitmapDrawable);

        page.getView().findViewById(R.id.previewButton).performClick();
        shadowOf(getMainLooper()).idle();
        CouponDialogFragment preview = (CouponDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GiftPreviewDialog");
        assertEquals("測試頻道", ((TextView) preview.getView().findViewById(R.id.tv_channel)).getText().toString());

        server.clearRequests();
        preview.getView().findViewById(R.id.btn_share).performClick();
        // Polls for up to 10000 ms until the next started activity is a chooser; peek leaves it in
        // the shadow's queue.
        assertTrue(MainHost.idleUntil(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        }, 10000));
        // The post is matched by host and by a path ending in the serial GIFT777.
        assertTrue(server.requests().stream().anyMatch(r -> r.host().equals("api.example")
                && r.path().equals("/ear/public/api/mobile/v1/coupon_gift_messages/gift/GIFT777")));
    }
}
