/*
 * Static helpers for the login module: logging with a fixed tag per level, a deprecated to-do
 * banner, lookups from a site name to a site id or a password-binding decision, toasts, and a
 * touch listener that darkens a view's background while it is pressed. The site lookups switch on
 * PublicVariable's site-name constants; they return a fallback for null or unknown names instead
 * of throwing.
 */
package com.galmebex.tools.snslogin._tmp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galmebex.tools.snslogin.PublicVariable;

/* ----------------------------------------------------------------+
|   Class Misc                                                     |
+------------------------------------------------------------------*/
@SuppressWarnings("WeakerAccess")
public class Misc {
    /**
     * Logs three warnings: a 48-character exclamation banner, the message (or a default text if s
     * is null), then the banner again.
     */
    @Deprecated
    public static void _todo(String s) {
        logW(EXCLAMATION_48);
        if (s != null) {
            logW("_todo(): " + s);
        } else {
            logW("_todo(): Todo.");
        }
        logW(EXCLAMATION_48);
    }

    //region Constant
    private static final String LOG_TAG_E = "Misc-E";
    private static final String LOG_TAG_W = "Misc-W";
    private static final String LOG_TAG_I = "Misc-I";
    private static final String LOG_TAG_D = "Misc-D";

    public static final String EQUAL_48 = "================================================";
    public static final String EXCLAMATION_48 = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";

    public static final String NULL = "null";
    //endregion

    public static final String CLIENT_TYPE_ANDROID = "android";
    public static final boolean TEST_DEBUG_PROC = false;

    public static void logE(String message) {
        Log.e(LOG_TAG_E, message);
    }

    public static void logW(String message) {
        Log.w(LOG_TAG_W, message);
    }

    public static void logI(String message) {
        Log.i(LOG_TAG_I, message);
    }

    public static void logD(String message) {
        Log.d(LOG_TAG_D, message);
    }

    public static void dProcD(String message) {
    }

    /**
     * Null and unknown names fall back to "2" after an error log, so the result is never null;
     * only app_money_edn gives "23". Example: app_reading matches the first group and returns "2".
     */
    public static String decideSiteId(String siteName) {
        final String ID_DEFAULT = "2";

        if (siteName == null) {
            Misc.logE("Misc.decideSiteId(): siteName == null");
            return ID_DEFAULT;
        }

        String out;
        switch(siteName) {
            case PublicVariable.UDNNEWS_SITE_NAME:
            case PublicVariable.CCSTORE_SITE_NAME:
            case PublicVariable.READING_SITE_NAME:
            case PublicVariable.JINFM_SITE_NAME:
                out = ID_DEFAULT;
                break;
            case PublicVariable.EDN_SITE_NAME:
                out = "23";
                break;
            default:
                Misc.logE("Misc.decideSiteId(): Unexpected siteName <" + siteName + ">");
                out = ID_DEFAULT;
                break;
        }

        return out;
    }

    /**
     * Null or unknown names count as needing binding. Only app_udnnews, app_ccstore and app_jinfm
     * return false; app_reading and app_money_edn reach the default case and return true.
     */
    public static boolean needPasswdBinding(String siteName) {
        if (siteName == null) {
            Misc.logE("Misc.needPasswdBinding(): siteName == null");
            return true;
        }

        boolean out;
        switch(siteName) {
            case PublicVariable.UDNNEWS_SITE_NAME:
            case PublicVariable.CCSTORE_SITE_NAME:
            case PublicVariable.JINFM_SITE_NAME:
                out = false;
                break;
            default:
                out = true;
                break;
        }

        return out;
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, true);
    }

    public static void showToast(Context context, String message, boolean showLonger) {
        Toast.makeText(context, message, showLonger ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * An alpha of 0x77 is 119 of 255, about 47 percent opacity.
     */
    public static void registerSimpleOnTouchVisualEffect(final View v) {
        // translucent black mask
        registerSimpleOnTouchVisualEffect(v, 0x77000000);
    }

    /**
     * setOnTouchListener replaces any listener already on v. Returning false leaves the event
     * unconsumed, so the view's own click handling still runs. invalidate is called on every event
     * type, including moves.
     */
    public static void registerSimpleOnTouchVisualEffect(final View v, final int maskColor) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    // SRC_ATOP paints the mask only where the background has pixels, so
                    // transparent areas stay clear.
                    case MotionEvent.ACTION_DOWN: {
                        Drawable drawable = v.getBackground();
                        if (drawable != null) {
                            drawable.setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                        }
                        else {
                            logE("registerSimpleOnTouchVisualEffect(): drawable == null");
                        }
                        break;
                    }
                    // CANCEL is handled with UP, so the mask is also cleared when the gesture ends
                    // without a release.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        Drawable drawable = v.getBackground();
                        if (drawable != null) {
                            drawable.clearColorFilter();
                        }
                        else {
                            logE("registerSimpleOnTouchVisualEffect(): drawable == null");
                        }
                        break;
                    }
                }

                v.invalidate();
                return false;
            }
        });
    }

    @Deprecated
    public static final boolean TO_DO_TRUE = true;
    @Deprecated
    public static final boolean TO_DO_FALSE = false;
}

// END OF FILE
