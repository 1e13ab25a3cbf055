/*
 * Handles the coupon-info result that GiftCouponListener requests after a property load fails.
 * Either outcome closes the fragment's status dialog when one is showing. On success, the activity
 * behind the fragment's root view also shows a gift-giver GiftCouponFragment built from the
 * returned info, through showFragmentIfResumed.
 */
package app.borrow;

import app.coupon.gift.CouponCallback;
import app.coupon.gift.GiftCouponFragment;

import app.coupon2.GiftType;

import com.galmebex.jinfm.model.CouponInfo;
import com.galmebex.jinfm.ui.MainActivity;

class GiftCouponDismissListener implements CouponCallback {
    final GiftCouponListener listener;

    GiftCouponDismissListener(GiftCouponListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(CouponInfo info) {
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
        if (ChannelFragment.getStatusDialog(listener.fragment) != null) {
            ChannelFragment.getStatusDialog(listener.fragment).dismissAllowingStateLoss();
        }
    }
}
