package com.galmebex.tools.snslogin.utils;

import android.util.Log;

/**
 * Debug log of the SNS login module. Output can be switched off with setLogEnable(false).
 */
public class LogHelper {
    private static boolean isLogEnable = true;

    public static void setLogEnable(boolean enable) {
        isLogEnable = enable;
    }

    public static void d(String tag, String message) {
        if (isLogEnable) {
            Log.d(tag, message == null ? "null" : message);
        }
    }
}
