/*
 * Fetches an area's home data for a listener, serving the locally cached copy first and then
 * refreshing the cache from the network. A cached area is delivered synchronously inside load; the
 * network result is delivered only while the loaded flag is still false, meaning no cached area
 * has been delivered by this loader. Network failures in that case deliver null, which the
 * listener treats as an error.
 */
package app.area;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Area;

import app.api.RetrofitProvider;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AreaLoader {
    private final AreaListener listener;

    /**
     * Set once a cached area has been delivered and never cleared, so from then on network
     * responses only refresh the stored cache.
     */
    boolean loaded = false;

    public AreaLoader(AreaListener listener) {
        this.listener = listener;
    }

    // Delivers the cached area first, then refreshes the cache from the network
    public void load(int areaId) {
        LocalCacheStore localCacheStore = new LocalCacheStore();
        Area localCache = localCacheStore.loadSubsHome(JinFMApplication.getInstance(), String.valueOf(areaId));
        final Area finalLocalCache = localCache;

        // Delivered synchronously, before the request is queued.
        if (localCache != null) {
            loaded = true;
            listener.onAreaReady(localCache);
        }

        ApiService.ApiReference api = RetrofitProvider.create("").create(ApiService.ApiReference.class);
        // The {area_id} placeholder is replaced by the decimal id, so 42 gives a path ending in
        // areas/42.
        String url = "https://api.radio.example/ear/public/api/mobile/v1/areas/{area_id}";
        api.getAreaHome(
                url.replace("{area_id}", String.valueOf(areaId))
        ).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        // The raw body is cached before parsing, so the next load of this id
                        // starts from it.
                        JSONObject body = new JSONObject(((ResponseBody) response.body()).string());
                        new LocalCacheStore().saveSubsHomeCache(body.toString(), String.valueOf(areaId));
                        if (!loaded) {
                            listener.onAreaReady(ResponseParser.parseArea(JinFMApplication.getInstance(), body));
                        }
                    } else if (!loaded) {
                        // When loaded is false the cache lookup above found nothing, so
                        // finalLocalCache is null here and in the failure paths below, which
                        // brings up the listener's retry state.
                        listener.onAreaReady(finalLocalCache);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (!loaded) {
                        listener.onAreaReady(finalLocalCache);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (!loaded) {
                    listener.onAreaReady(finalLocalCache);
                }
            }
        });
    }
}
