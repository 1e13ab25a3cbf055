/*
 * Wraps one FirebaseAnalytics object behind static methods that log events, screen views, user
 * properties and the user ID. getInstance(Context) must run first: it builds the singleton that
 * every static method reads through INSTANCE, and those methods dereference INSTANCE without a
 * check. The static switch isOpenFireBaseGA gates each call. When the switch is off, or the
 * analytics object is null, a call only writes a debug log.
 */
package com.galmebex.tools.snslogin.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * FireBase GA 工具
 *
 * 請先呼叫 getInstance()
 */
public class FireBaseGAHelper {

    private final static String TAG = "FireBaseGAHelper";

    /**
     * Set on the first getInstance call and never reset, so contexts passed to later calls are
     * ignored.
     */
    private static FireBaseGAHelper INSTANCE;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * On by default. Because it is static, turning it off through setIsOpenFireBaseGA silences
     * every caller until it is turned back on.
     */
    private static boolean isOpenFireBaseGA = true;

    public static FireBaseGAHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FireBaseGAHelper(context);
        }
        return INSTANCE;
    }

    /**
     * 傳送消息 對應於 Firebase Console 的 Funnels
     * @param name
     */
    public static void setLogEvent(String name) {
        // A null bundle logs the event with no parameters.
        setLogEvent(name, null);
    }

    /**
     * 傳送消息 對應於 Firebase Console 的 Funnels
     *
     * @param name 消息的 Name
     * @param bundle 消息的 bundle
     */
    public static void setLogEvent(String name, Bundle bundle) {
        if (isOpenFireBaseGA) {
            if (INSTANCE.mFirebaseAnalytics != null) {
                INSTANCE.mFirebaseAnalytics.logEvent(name, bundle);
                Log.d(TAG, "setLogEvent mFirebaseAnalytics is success! name: " + name);
            } else {
                Log.d(TAG, "setLogEvent mFirebaseAnalytics is null");
            }
        } else {
            Log.d(TAG, "setLogEvent isOpenFireBaseGA is close");
        }
    }

    /**
     * 發送螢幕消息 對應於 Firebase Console 的 Funnels
     * @param activity
     * @param screenName
     */
    public static void setCurrentScreen(Activity activity, String screenName) {
        setCurrentScreen(activity, screenName, null);
    }

    /**
     * 發送螢幕消息 對應於 Firebase Console 的 Funnels
     * @param activity
     * @param screenName
     * @param screenClass
     */
    public static void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        if (isOpenFireBaseGA) {
            if (INSTANCE.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                // The screen is reported as an ordinary event named view_screen, whose SCREEN_NAME
                // parameter carries screenName.
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                INSTANCE.mFirebaseAnalytics.logEvent("view_screen", bundle);
            } else {
                Log.d(TAG, "setCurrentScreen mFirebaseAnalytics is null");
            }
        } else {
            Log.d(TAG, "setCurrentScreen isOpenFireBaseGA is close");
        }
    }

    /**
     * 設置使用者的屬性 對應於 Firebase Console 的 User Properties
     * @param name 屬性的 Name
     * @param value 屬性的 value
     */
    public static void setUserProperty(String name, String value) {
        if (isOpenFireBaseGA) {
            if (INSTANCE.mFirebaseAnalytics != null) {
                INSTANCE.mFirebaseAnalytics.setUserProperty(name, value);
            } else {
                Log.d(TAG, "setUserProperty mFirebaseAnalytics is null");
            }
        } else {
            Log.d(TAG, "setUserProperty isOpenFireBaseGA is close");
        }
    }

    /**
     * 設置使用者的 ID
     * @param userId 使用者的 userId
     */
    public static void setUserId(String userId) {
        if (isOpenFireBaseGA) {
            if (INSTANCE.mFirebaseAnalytics != null) {
                INSTANCE.mFirebaseAnalytics.setUserId(userId);
                Log.d(TAG, "setUserId mFirebaseAnalytics is success! userId: " + userId);
            } else {
                Log.d(TAG, "setUserId mFirebaseAnalytics is null");
            }
        } else {
            Log.d(TAG, "setUserId isOpenFireBaseGA is close");
        }
    }

    /**
     * 重置使用者的 ID
     */
    public static void removeUserId() {
        if (isOpenFireBaseGA) {
            if (INSTANCE.mFirebaseAnalytics != null) {
                // Passing null clears the ID that setUserId set, so later events carry no user ID.
                INSTANCE.mFirebaseAnalytics.setUserId(null);
                Log.d(TAG, "removeUserId mFirebaseAnalytics is success!");
            } else {
                Log.d(TAG, "removeUserId mFirebaseAnalytics is null");
            }
        } else {
            Log.d(TAG, "removeUserId isOpenFireBaseGA is close");
        }
    }

    /**
     * 設定是否開啟 ga analytic
     * @param isOpenFireBaseGA
     */
    public static void setIsOpenFireBaseGA(boolean isOpenFireBaseGA) {
        // Affects only calls made after this one. Events already handed to Firebase are
        // unaffected.
        FireBaseGAHelper.isOpenFireBaseGA = isOpenFireBaseGA;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Private, so getInstance is the only way to build the object that the static methods reach
     * through INSTANCE.
     */
    private FireBaseGAHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
