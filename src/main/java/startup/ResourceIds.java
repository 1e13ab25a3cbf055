/*
 * Holds one constant exposing the R.string.exo_controls_show resource id.
 */
package startup;

import com.galmebex.jinfm.R;

public abstract class ResourceIds {
    public static final int resourceId = R.string.exo_controls_show;
}
