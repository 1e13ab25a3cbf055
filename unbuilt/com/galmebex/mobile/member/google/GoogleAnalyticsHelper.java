/*
 * Sends Google Analytics screen views and events through static helpers that take a Context. Each
 * call gets the GoogleAnalytics singleton, creates a new Tracker for the fixed tracker id, turns
 * on advertising-id collection, sets the screen name to pageId, sends one hit and logs it at debug
 * level. Nothing is cached between calls, so the methods can be called in any order.
 */
package com.galmebex.mobile.member.google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {
    private static String TAG = "GoogleAnalyticsHelper";
    private static String trackerId = "YOUR_GA_TRACKER_ID";

    public static void sendPageView(Context context, String pageId) {
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(pageId);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d(TAG, "pageView: " + pageId);
    }

    public static void sendEvent(Context context, String pageId,String category, String action, String label) {
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(pageId);
        // Because setScreenName is called before the send, the event hit carries pageId as its
        // screen.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category) //頁面中分類
                .setAction(action)  //動作的名稱（認名事件的頁面）
                .setLabel(label)  //標籤名稱（區分同一頁面上相同動作的不同事件）
                .build());
        Log.d(TAG, "event pageView: " + pageId + " category: " + category + " action:" + action + " label: " + label);
    }

    /**
     * This overload works like the one above but also calls setValue, which attaches a numeric
     * value to the event.
     */
    public static void sendEvent(Context context, String pageId,String category, String action, String label, long value) {
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(pageId);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category) //頁面中分類
                .setAction(action)  //動作的名稱（認名事件的頁面）
                .setLabel(label)  //標籤名稱（區分同一頁面上相同動作的不同事件）
                .setValue(value) //可自訂
                .build());
        // There is no separator before "value: ", so the logged label runs straight into it.
        Log.d(TAG, "event(v) pageView: " + pageId + " category: " + category + " action:" + action + " label: " + label + "value: " + value);
    }
}
