/*
 * Declares create, which builds an object from a Context, and dependencies, which returns a List.
 */
package startup;

import android.content.Context;

import java.util.List;

public interface Initializer {
    Object create(Context context);

    List dependencies();
}
