/*
 * Keeps two values in the udnAccountData preferences: a boolean chosen from a forced type or the
 * screen's smallest width, and an int color. Both readers return their default (false, 0) when the
 * context is null or nothing has been stored.
 */
package com.galmebex.tools.snslogin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.galmebex.tools.snslogin.PublicVariable;

/**
 * 螢幕規格(平版/手機)與內嵌瀏覽器顏色設定，存於 udnAccountData。
 */
public class ScreenHelper {
    /**
     * Preference key for the boolean that initTableStatus writes and isTableStatus reads.
     */
    private static final String KEY_IS_TABLE = "isTableStatus";
    /** isTableOverType: 依螢幕判斷 */
    public static final int TABLE_OVER_TYPE_AUTO = 0;
    /** isTableOverType: 強制為平版 */
    public static final int TABLE_OVER_TYPE_TABLE = 1;
    /** isTableOverType: 強制為手機 */
    public static final int TABLE_OVER_TYPE_PHONE = 2;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PublicVariable.UDN_ACCOUNT_DATA, Context.MODE_PRIVATE);
    }

    /** 依螢幕最小寬度 (600dp 以上為平版) 判斷並記錄 */
    public static void initTableStatus(Activity activity) {
        initTableStatus(activity, TABLE_OVER_TYPE_AUTO);
    }

    /** 以 isTableOverType 覆寫判斷結果並記錄 */
    public static void initTableStatus(Activity activity, int isTableOverType) {
        // Example: type 1 gives true and type 2 gives false whatever the screen; type 0, or any
        // other number, falls to the width test, where smallestScreenWidthDp 600 gives true and
        // 599 gives false.
        boolean isTable;
        if (isTableOverType == TABLE_OVER_TYPE_TABLE) {
            isTable = true;
        } else if (isTableOverType == TABLE_OVER_TYPE_PHONE) {
            isTable = false;
        } else {
            Configuration configuration = activity.getResources().getConfiguration();
            // smallestScreenWidthDp is the smaller side of the screen, so the answer does not
            // change when the device rotates.
            isTable = configuration.smallestScreenWidthDp >= 600;
        }
        // apply() writes to disk later but updates the in-memory preferences at once, so an
        // isTableStatus call right after already sees the value.
        prefs(activity).edit().putBoolean(KEY_IS_TABLE, isTable).apply();
    }

    /** 是否為平版 (initTableStatus 之前為 false) */
    public static boolean isTableStatus(Context context) {
        if (context == null) return false;
        return prefs(context).getBoolean(KEY_IS_TABLE, false);
    }

    /** 內嵌瀏覽器標題與關閉鈕顏色，0 表示不指定 */
    public static void setBrowserColor(Context context, int color) {
        prefs(context).edit().putInt(PublicVariable.BROWSER_COLOR, color).apply();
    }

    public static int getBrowserColor(Context context) {
        if (context == null) return 0;
        return prefs(context).getInt(PublicVariable.BROWSER_COLOR, 0);
    }
}
