package app.redeem;

import app.coupon2.Coupon;

import java.util.List;

public interface OnChannelsUpdateListener {
    /**
     * Receives a new coupon list together with the source it belongs to.
     */
    void onChannelsUpdated(int source, List<Coupon> channels);
}
