/*
 * Loads the home page's client list, cache first and then from the network. The cached list from
 * LocalCacheStore is delivered at once if present. When the signal state is Available or
 * WeakSignalStrength, an asynchronous Retrofit request fetches JSON, ResponseParser turns it into
 * Clients, and the JSON is written back to the cache. The loaded flag stops network results from
 * reaching the listener once a cached list has been delivered. In that case the fetch only
 * refreshes the clients field and the cache.
 */
package app.home2;

import com.galmebex.jinfm.ApiService.ApiReference;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Clients;

import java.io.IOException;

import app.api.RetrofitProvider;
import app.common.AppState;
import app.common.SignalState;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientsLoader {
    /**
     * Set when a cached list is delivered and never reset, so on this instance every later network
     * result skips the listener.
     */
    boolean loaded = false;
    private final ClientsListener callback;
    private final LocalCacheStore store;
    /**
     * Replaced first by the cache read, which may make it null, and then by the parsed network
     * list.
     */
    private Clients clients;

    public ClientsLoader(ClientsListener callback) {
        this.callback = callback;
        store = new LocalCacheStore();
        clients = new Clients();
    }

    // Delivers the cached list first, then refreshes it from the network when connected
    public void loadClients() {
        // A null result means no cached list, and then nothing is delivered before the network
        // step.
        Clients cached = new LocalCacheStore().loadBorrowList();
        clients = cached;
        if (clients != null) {
            loaded = true;
            callback.onClientsLoaded(cached);
        }
        // Only these two signal states count as online; any other state skips the request.
        if (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
            ApiReference service =  RetrofitProvider.create("").create(ApiReference.class);
            Call<ResponseBody> call = service.getClients("https://prod.radio.example/ear/public/api/mobile/v2/home_tob");
            // The request runs asynchronously, so loadClients returns before either callback below
            // fires.
            call.enqueue(new Callback<>() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // A transport failure delivers null only when no cached list was shown, so a
                    // cached list stays on screen.
                    if (!loaded) callback.onClientsLoaded(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only status 200 is parsed; any other code, such as 204 or 500, goes to the
                    // else branch.
                    if (response.code() == 200) {
                        try {
                            // The body stream is read once here; the same parsed JSON is later
                            // written to the cache.
                            JSONObject json = new JSONObject(((ResponseBody) response.body()).string());
                            clients = ResponseParser.parseClients(json);
                            if (!loaded) callback.onClientsLoaded(clients);
                            // The cache is written after delivery. On a JSON or IO error nothing
                            // is saved and null is delivered if no list was delivered yet.
                            store.saveBorrowListCache(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!loaded) callback.onClientsLoaded(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!loaded) callback.onClientsLoaded(null);
                        }
                    } else {
                        if (!loaded) callback.onClientsLoaded(null);
                    }
                }
            });
        } else {
            // When offline, null is delivered even if a cached list was just delivered, so the
            // listener receives the cached list and then null.
            callback.onClientsLoaded(null);
        }
    }
}
