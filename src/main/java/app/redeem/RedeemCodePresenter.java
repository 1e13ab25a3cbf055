package app.redeem;

import app.api.CouponPatchTask;
import app.coupon2.Coupon;

import android.os.AsyncTask;

import com.galmebex.jinfm.JinFMApplication;

/**
 * Redeems one serial for RedeemCodeFragment: the serial is patched on the server through
 * CouponPatchTask, and the HTTP status with the coupon that comes back (null when the body could
 * not be read) reaches the listener set by setOnResultListener. The serial is sent as typed, so an
 * empty or unknown serial is answered by the server's status.
 */
public class RedeemCodePresenter {
    private OnResultListener listener;

    /**
     * channelId is the channel the screen was opened for (-1 for any); the fragment compares it
     * with the redeemed coupon's channel itself.
     */
    public void redeem(int channelId, String serialNumber) {
        String token = JinFMApplication.getCurrentUser() != null ? JinFMApplication.getCurrentUser().getIdToken() : null;
        new CouponPatchTask(token, serialNumber)
                .setCallback(this::notifyResult)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // The listener is read when the task ends, so it may be set after redeem is called.
    private void notifyResult(int code, Coupon coupon) {
        if (listener != null) {
            listener.onResult(code, coupon);
        }
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public interface OnResultListener {
        void onResult(int code, Coupon coupon);
    }
}
