package com.galmebex.jinfm.utils;

import android.app.Activity;

import com.galmebex.jinfm.JinFMApplication;

/**
 * Checks the signed-in member's login by refreshing its ID token, and reports the outcome on the
 * activity's UI thread.
 */
public class LoginChecker {

    public interface LoginCallback {
        /** The token was refreshed: the login is still valid. */
        void onValid();

        /** The login has expired: the member must sign in again. */
        void onExpired();

        /** The refresh could not be done (for example, no network). */
        void onFailed();
    }

    public void check(Activity activity, LoginCallback callback) {
        JinFMApplication.refreshUserIdToken(new JinFMApplication.TokenRefreshCallback() {
            @Override
            public void onExpired() {
                post(activity, callback::onExpired);
            }

            @Override
            public void onFailed() {
                post(activity, callback::onFailed);
            }

            @Override
            public void onSuccess() {
                post(activity, callback::onValid);
            }
        });
    }

    private static void post(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
