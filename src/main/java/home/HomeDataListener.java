/*
 * Declares a single callback that is handed non-null HomeData.
 */
package home;

import androidx.annotation.NonNull;

import com.galmebex.jinfm.model.HomeData;

public interface HomeDataListener {
    void onHomeData(@NonNull HomeData homeData);
}
