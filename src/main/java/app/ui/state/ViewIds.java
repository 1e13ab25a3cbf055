package app.ui.state;

public abstract class ViewIds {
    /**
     * Compile-time constant, so callers inline it and need recompiling when it changes.
     */
    public static final int viewId = 2131363654;
}
