package app.logging;

import android.util.Log;

/**
 * Error logging under one tag, as app.ssl.SslCertificateUtils reports certificate problems.
 */
public final class LogUtils {

    private static final String TAG = "JinFM";

    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
