package app.borrow;

import app.coupon.gift.CouponCallback;
import app.coupon.gift.GiftCouponFragment;

import app.coupon2.GiftType;

import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;

/**
 * Shows the gift-giver coupon dialog once coupon info arrives. f.f is the ChannelFragment that
 * owns the status dialog.
 */
class GiftCouponSelectListener implements CouponCallback {
    final GiftCouponListener f;

    GiftCouponSelectListener(GiftCouponListener listener) {
        f = listener;
    }

    @Override
    public void onSuccess(CouponInfo info) {
        // The status dialog is closed on both outcomes, so a failed fetch never leaves it open.
        if (ChannelFragment.getStatusDialog(f.f) != null) {
            ChannelFragment.getStatusDialog(f.f).dismissAllowingStateLoss();
        }

        MainActivity activity = (MainActivity) ChannelFragment.getRootView(f.f).getContext();
        GiftCouponFragment dialog = GiftCouponFragment.newInstanceFromInfo(GiftType.PRESENT_GIFT_GIVER.getValue(), info);
        activity.showFragmentIfResumed(dialog);
    }

    @Override
    public void onError() {
        if (ChannelFragment.getStatusDialog(f.f) != null) {
            ChannelFragment.getStatusDialog(f.f).dismissAllowingStateLoss();
        }
    }
}
