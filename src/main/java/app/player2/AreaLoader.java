/*
 * Supplies subscription areas to one listener, first from the local cache and then, when the
 * signal state allows, from a network request whose body is cached and parsed. The cached result
 * is delivered synchronously inside loadAreas, while the network result arrives later through the
 * Retrofit callback. The optional LoadCallback is told when each attempt ends, whether it ended
 * offline, failed or succeeded.
 */
package app.player2;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Areas;

import java.io.IOException;

import app.api.RetrofitProvider;
import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.SignalState;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AreaLoader {
    /**
     * Set only when a cached result is delivered and never reset, so once the cache has been
     * delivered this loader skips every network-path delivery, on this and later calls.
     */
    boolean delivered = false;
    private LoadCallback callback;
    private final AreasListener listener;


    public AreaLoader(AreasListener areasListener) {
        this.listener = areasListener;
    }

    public void loadAreas() {
        Areas areas = CacheManagerKt.loadSubscriptions();

        if (areas != null) {
            if (listener != null) {
                delivered = true;
                listener.onAreasLoaded(areas);
            }
        }

        // Any other signal state ends the attempt without a request; the listener then hears
        // nothing unless the cache had data.
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            // 有網路連線
        } else {
            if (callback != null) {
                callback.onLoadFinished();
            }
            return;
        }

        Call<ResponseBody> areasCall = RetrofitProvider.create("")
                .create(ApiService.ApiReference.class)
                .getArea("https://prod.example/ear/public/api/mobile/v1/areas");

        // Every outcome below falls back to the cached areas, which may be null; the fragment
        // treats null as a connection problem.
        areasCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable th) {
                if (!delivered && listener != null) {
                    listener.onAreasLoaded(areas);
                }
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.code() == 200) {

                        // The raw response is saved as the new cache before parsing, so a later
                        // loadAreas can deliver it even when this delivery is skipped.
                        JSONObject responseJson = new JSONObject(response.body().string());

                        // cache json file
                        new LocalCacheStore().saveSubsListCache(responseJson.toString());

                        if (!delivered && listener != null) {
                            listener.onAreasLoaded(ResponseParser.parseAreas(responseJson));
                        }
                    } else {
                        if (!delivered && listener != null) {
                            listener.onAreasLoaded(areas);
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    if (!delivered && listener != null) {
                        listener.onAreasLoaded(areas);
                    }
                }
                // Runs after every response outcome, including parse and read failures.
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }
        });
    }

    public void setCallback(LoadCallback callback){
        this.callback = callback;
    }
}
