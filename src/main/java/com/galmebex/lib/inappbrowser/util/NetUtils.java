/*
 * NetUtils holds static helpers: one for whether an active connected network exists, and one for
 * URL decoding as UTF-8.
 */
package com.galmebex.lib.inappbrowser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class NetUtils {
    private NetUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * URL-decodes the text as UTF-8; the caller handles text that cannot be decoded.
     */
    public static String decodeUrl(String url) throws UnsupportedEncodingException {
        // The text is decoded: for example "a%20b+c" becomes "a b c". A malformed escape such as
        // "%G1" throws IllegalArgumentException, which is not declared by this method.
        return URLDecoder.decode(url, "UTF-8");
    }
}
