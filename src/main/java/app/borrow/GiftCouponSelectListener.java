/*
 * Handles the coupon-info result that GiftCouponListener requests after a successful property
 * load.
 */
package app.borrow;

import app.coupon.gift.CouponCallback;
import app.coupon.gift.GiftCouponFragment;

import app.coupon2.GiftType;

import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;

/**
 * Shows the gift-giver coupon dialog once coupon info arrives. listener.fragment is the
 * ChannelFragment that owns the status dialog.
 */
class GiftCouponSelectListener implements CouponCallback {
    final GiftCouponListener listener;

    GiftCouponSelectListener(GiftCouponListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(CouponInfo info) {
        // The status dialog is looked up twice; the null check skips dismissal when none is
        // showing.
        if (ChannelFragment.getStatusDialog(listener.fragment) != null) {
            ChannelFragment.getStatusDialog(listener.fragment).dismissAllowingStateLoss();
        }

        // The root view's context is cast to MainActivity, so the fragment must be hosted there.
        MainActivity activity = (MainActivity) ChannelFragment.getRootView(listener.fragment).getContext();
        GiftCouponFragment dialog = GiftCouponFragment.newInstanceFromInfo(GiftType.PRESENT_GIFT_GIVER.getValue(), info);
        activity.showFragmentIfResumed(dialog);
    }

    @Override
    public void onError() {
        // On error only the status dialog is closed, and no coupon dialog appears.
        if (ChannelFragment.getStatusDialog(listener.fragment) != null) {
            ChannelFragment.getStatusDialog(listener.fragment).dismissAllowingStateLoss();
        }
    }
}
