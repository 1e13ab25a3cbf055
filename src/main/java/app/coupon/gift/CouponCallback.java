/*
 * Receives the outcome of a coupon info lookup: a parsed coupon or an error.
 */
package app.coupon.gift;

import com.galmebex.jinfm.model.CouponInfo;

public interface CouponCallback {
    void onSuccess(CouponInfo couponInfo);
    void onError();
}
