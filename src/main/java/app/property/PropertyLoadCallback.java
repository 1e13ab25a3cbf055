/*
 * Receives the cached Property, then the network result or failure.
 */
package app.property;

import com.galmebex.kotlin.data.Property;

public interface PropertyLoadCallback {
    void onLoadFailed();

    void onLoadSucceeded(Property property);

    void onCachedLoaded(Property property);
}
