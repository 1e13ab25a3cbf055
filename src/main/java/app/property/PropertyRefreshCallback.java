/*
 * Receives the cached Property first, then the refresh result or failure.
 */
package app.property;

import com.galmebex.kotlin.data.Property;

public interface PropertyRefreshCallback {
    void onRefreshFailed();

    void onCacheLoaded(Property property);

    void onRefreshed(Property property);
}
