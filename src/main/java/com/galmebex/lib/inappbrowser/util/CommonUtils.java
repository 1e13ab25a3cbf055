package com.galmebex.lib.inappbrowser.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.galmebex.jinfm.R;

public final class CommonUtils {
    private static final String TAG = "InAppBrowser";

    private CommonUtils() {
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Puts the text on the clipboard under the label; with showToast a short notice says so.
     */
    public static void copyToClipboard(Context context, String label, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            logError("CommonUtils.copyToClipboard(): no clipboard");
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        if (showToast) {
            Toast.makeText(context, R.string.inappbrowser_url_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the result, finishes the activity and, when exitAnim is not 0, plays it as the exit
     * animation.
     */
    public static void finishActivity(Activity activity, int resultCode, Intent data, int exitAnim) {
        activity.setResult(resultCode, data);
        activity.finish();
        if (exitAnim != 0) {
            activity.overridePendingTransition(0, exitAnim);
        }
    }
}
