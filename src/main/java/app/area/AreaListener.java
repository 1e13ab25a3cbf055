/*
 * Single-method callback through which code hands an Area to an implementer.
 */
package app.area;

import com.galmebex.kotlin.data.Area;

public interface AreaListener {

    void onAreaReady(Area area);

}
