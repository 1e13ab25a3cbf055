/*
 * Declares the single callback through which a coupon-detail lookup hands back its result.
 */
package app.coupon;

import com.galmebex.jinfm.model.CouponInfo;

public interface CouponCallback {
    void onCouponResult(CouponInfo couponInfo);
}
