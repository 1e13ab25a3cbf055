/*
 * Callback that gets a clicked row's position and its coupon.
 */
package app.redeem;

import app.coupon2.Coupon;

public interface OnChannelClickListener {
    void onChannelClick(int position, Coupon coupon);
}
