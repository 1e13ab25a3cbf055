/*
 * The constants are aliases of the app's R.drawable ids, gathered in one class so the browser code
 * refers to its icons by these names. The back, more and share icons each have a Dark variant. The
 * next-page, previous-page and share icons each have a Disabled variant, and share also has a Dark
 * Disabled one.
 */
package com.galmebex.lib.inappbrowser.res;

import com.galmebex.jinfm.R;

/**
 * The in-app browser's default icons; the Dark variants go with the black toolbar
 * (InAppBrowserActivity.THEME_DARK).
 */
public final class Drawables {
    public static final int icBack = R.drawable.inappbrowser_ic_back;
    public static final int icBackDark = R.drawable.inappbrowser_ic_back_dark;
    public static final int icCopyUrl = R.drawable.inappbrowser_ic_copy_url;
    public static final int icMore = R.drawable.inappbrowser_ic_more;
    public static final int icMoreDark = R.drawable.inappbrowser_ic_more_dark;
    public static final int icNextPage = R.drawable.inappbrowser_ic_next_page;
    /**
     * The Disabled variants of the page arrows are separate drawables, not tinted copies of the
     * enabled ones.
     */
    public static final int icNextPageDisabled = R.drawable.inappbrowser_ic_next_page_disabled;
    public static final int icOpenInBrowser = R.drawable.inappbrowser_ic_open_in_browser;
    public static final int icPreviousPage = R.drawable.inappbrowser_ic_previous_page;
    public static final int icPreviousPageDisabled = R.drawable.inappbrowser_ic_previous_page_disabled;
    public static final int icRefresh = R.drawable.inappbrowser_ic_refresh;
    public static final int icShare = R.drawable.inappbrowser_ic_share;
    public static final int icShareDark = R.drawable.inappbrowser_ic_share_dark;
    public static final int icShareDisabled = R.drawable.inappbrowser_ic_share_disabled;
    public static final int icShareDisabledDark = R.drawable.inappbrowser_ic_share_disabled_dark;

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private Drawables() {
    }
}
