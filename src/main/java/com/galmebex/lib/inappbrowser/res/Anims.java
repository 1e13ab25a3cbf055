package com.galmebex.lib.inappbrowser.res;

import com.galmebex.jinfm.R;

/**
 * The in-app browser's window animations: it slides in from the right and back out to it.
 */
public final class Anims {
    public static final int openEnter = R.anim.inappbrowser_open_enter;
    public static final int openExit = R.anim.inappbrowser_open_exit;
    public static final int closeExit = R.anim.inappbrowser_close_exit;

    private Anims() {
    }
}
