/*
 * Reacts to a property load by requesting coupon info for the list c. It passes
 * GiftCouponSelectListener on success and GiftCouponDismissListener on failure; both close the
 * status dialog and show the gift-giver dialog once info arrives. Cached property results trigger
 * nothing.
 */
package app.borrow;

import app.coupon.gift.CouponGiftService;

import app.property.PropertyLoadCallback;

import com.galmebex.kotlin.data.Property;

import java.util.List;

class GiftCouponListener implements PropertyLoadCallback {
    final ChannelFragment fragment;
    final List c;

    GiftCouponListener(ChannelFragment fragment, List cs ) {
        this.fragment = fragment;
        c = cs;
    }

    @Override
    public void onLoadSucceeded(Property property) {
        CouponGiftService service = new CouponGiftService();
        service.setCouponCallback(new GiftCouponSelectListener(this));
        service.fetchCouponInfo(c);
    }

    @Override
    public void onLoadFailed() {
        CouponGiftService service = new CouponGiftService();
        service.setCouponCallback(new GiftCouponDismissListener(this));
        service.fetchCouponInfo(c);
    }

    @Override
    public void onCachedLoaded(Property property) {

    }
}
