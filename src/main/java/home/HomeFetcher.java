/*
 * Loads the home data for a URL and hands one HomeData to the listener. It fetches from the
 * network when AppState reports an available or weak signal, and from the locally saved copy
 * otherwise. A 200 answer with blocks is parsed and saved over the cache, while an empty block
 * list, a failed request, a non-200 code or a parse error falls back to the cache. cachedHome
 * carries the latest result between these steps, and the listener can receive null when no source
 * gives a home.
 */
package home;

import android.content.Context;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;

import app.api.RetrofitProvider;

import app.common.AppState;
import app.common.SignalState;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFetcher {
    private final HomeDataListener callback;
    private HomeData cachedHome;
    private final LocalCacheStore cache;

    public HomeFetcher(HomeDataListener callback) {
        this.callback = callback;
        // Starts as an empty HomeData, not null. A non-200 response reads the cache, and passes
        // this empty object on only when there is none.
        this.cachedHome = new HomeData();
        this.cache = new LocalCacheStore();
    }

    /**
     * Reads the stored home JSON into cachedHome. A leading "null" text is cut off before parsing,
     * and an empty string reaches the parser as a null object. A JSON error leaves cachedHome as
     * it was, and no stored copy sets it to null.
     */
    private void parseCachedHome(Context context) {
        if (cache.loadMainCache(context) != null) {
            try {

                String cacheStr = cache.loadMainCache(context);
                if (cacheStr.startsWith("null")) {
                    cacheStr = cacheStr.substring(4);
                }
                JSONObject cacheJson = cacheStr.equals("") ? null : new JSONObject(cacheStr);
                cachedHome = ResponseParser.parseHomeData(context, cacheJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            cachedHome = null;
        }
    }

    public void fetchHome(final Context context, final String homeUrl) {
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE ||
            AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            // A new Retrofit service is built on every call.
            ApiService.ApiReference api = RetrofitProvider.create(HomeFragment.class.getSimpleName()).create(ApiService.ApiReference.class);
            api.getHome(homeUrl).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // After a failed request the cache is the only source; without one the
                    // listener gets null.
                    parseCachedHome(context);
                    callback.onHomeData(cachedHome);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Shown when there is no cache: the earlier home, or this answer's empty one.
                    HomeData shown = HomeFetcher.this.cachedHome;
                    if (200 == response.code()) {
                        try {
                            if (response.body() != null) {
                                JSONObject json = new JSONObject(response.body().string());
                                HomeFetcher.this.cachedHome = ResponseParser.parseHomeData(context, json);
                                shown = HomeFetcher.this.cachedHome;
                                // An empty block list falls back to the cache and is not
                                // stored over it.
                                if (HomeFetcher.this.cachedHome.getBlocks().isEmpty()) {
                                    parseCachedHome(context);
                                } else {
                                    cache.saveMainCache(context, json.toString());
                                }
                            }
                        } catch (Exception e) {
                            // Also catches the IOException from reading the body; cachedHome is
                            // then cleared so the cache is read below.
                            e.printStackTrace();
                            HomeFetcher.this.cachedHome = null;
                        }
                    }
                    // Example: a 200 answer with empty blocks and no cache leaves cachedHome null
                    // after the first cache read. The read here finds nothing again, so the check
                    // below hands on the parsed empty home kept in shown.
                    if (200 != response.code() || HomeFetcher.this.cachedHome == null) {
                        parseCachedHome(context);
                    }
                    if (HomeFetcher.this.cachedHome == null) {
                        HomeFetcher.this.cachedHome = shown;
                    }
                    callback.onHomeData(HomeFetcher.this.cachedHome);
                }
            });
        } else {
            // Without a usable signal no request is made, and the cache alone decides the result.
            parseCachedHome(context);
            callback.onHomeData(this.cachedHome);
        }
    }
}
