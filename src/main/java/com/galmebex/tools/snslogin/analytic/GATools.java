/*
 * Static helper holding one shared tracking id and logging a Firebase screen_view event for an
 * activity; the id is read at send time, so events sent before setTrackingId carry none.
 */
package com.galmebex.tools.snslogin.analytic;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 頁面瀏覽追蹤：以 Firebase Analytics 送出 screen_view，帶上呼叫端給的 GA tracker id。
 */
public class GATools {
    /**
     * Never null, because setTrackingId turns null into an empty string, so isEmpty below cannot
     * throw.
     */
    private static String trackingId = "";

    public static void setTrackingId(String id) {
        trackingId = id == null ? "" : id;
    }

    public static String getTrackingId() {
        return trackingId;
    }

    public static void sendScreenTracker(Activity activity, String screenName) {
        if (activity == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
            if (!trackingId.isEmpty()) {
                bundle.putString("tracking_id", trackingId);
            }
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            // Exceptions from building or logging the event are printed and swallowed, so a
            // tracking failure does not reach the calling screen.
            e.printStackTrace();
        }
    }
}
