/*
 * The constants are aliases of R.string ids for the copy-URL, open-in-browser and refresh labels.
 */
package com.galmebex.lib.inappbrowser.res;

import com.galmebex.jinfm.R;

/**
 * Labels of the drop-down's function rows.
 */
public final class Strings {
    public static final int copyUrl = R.string.inappbrowser_copy_url;
    public static final int openInBrowser = R.string.inappbrowser_open_in_browser;
    public static final int refresh = R.string.inappbrowser_refresh;

    private Strings() {
    }
}
