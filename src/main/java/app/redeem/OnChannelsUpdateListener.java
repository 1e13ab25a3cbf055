package app.redeem;

import app.coupon2.Coupon;

import java.util.List;

public interface OnChannelsUpdateListener {
    /**
     * Receives a new coupon list together with the HTTP status code of the request that fetched it.
     */
    void onChannelsUpdated(int httpCode, List<Coupon> coupons);
}
