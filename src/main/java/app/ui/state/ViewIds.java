/*
 * Exposes the downloadText view resource id through one static field.
 */
package app.ui.state;

import com.galmebex.jinfm.R;

public abstract class ViewIds {
    public static final int viewId = R.id.downloadText;
}
