package com.galmebex.lib.inappbrowser.res;

import com.galmebex.jinfm.R;

public final class Layouts {
    /** The drop-down's closed view: the "more" icon. */
    public static final int spinnerView = R.layout.inappbrowser_spinner_view;

    private Layouts() {
    }
}
