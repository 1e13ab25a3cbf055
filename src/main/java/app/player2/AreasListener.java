/*
 * Receives a loaded set of areas, which may be null.
 */
package app.player2;

import com.galmebex.kotlin.data.Areas;

public interface AreasListener {
    void onAreasLoaded(Areas areas);
}
