package com.galmebex.lib.inappbrowser.util;

import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewUtil {
    private WebViewUtil() {
    }

    /**
     * Stops the WebView, takes it out of its parent and destroys it, so it holds no page or
     * activity after the browser closes.
     */
    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
