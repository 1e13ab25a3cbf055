package com.galmebex.lib.inappbrowser.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The in-app browser's WebView settings. options bit 1 (page title) needs no setting here: the
 * activity's chrome client shows the title the page reports. Bit 2 (inline fallback) lets the
 * WebView open local files and content URIs itself.
 */
public final class WebViewSetup {
    public static final int OPTION_PAGE_TITLE = 1;
    public static final int OPTION_INLINE_FALLBACK = 2;

    private WebViewSetup() {
    }

    public static void apply(WebView webView, int options) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess((options & OPTION_INLINE_FALLBACK) != 0);
        settings.setAllowContentAccess((options & OPTION_INLINE_FALLBACK) != 0);
    }
}
