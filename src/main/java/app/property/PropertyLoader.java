/*
 * Loads the Property settings in two stages. loadProperties first hands the cached copy to
 * whichever callbacks are set. When asked to refresh and the signal is available or weak, it then
 * fetches a fresh copy over Retrofit with the current user's ID token. A 200 response is parsed,
 * saved to the cache in encoded form and reported; any other outcome is reported as a failure. The
 * network outcome goes to refreshCallback when one is set, otherwise to loadCallback, never to
 * both.
 */
package app.property;

import app.api.RetrofitProvider;
import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.SignalState;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.PropertiesReader;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Property;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PropertyLoader {
    /**
     * Encodes the JSON text before it is saved to the cache.
     */
    private final PropertiesReader cacheHelper;
    /**
     * Latest result: the cached copy at first, then the parsed response if one arrives.
     */
    private Property property;
    private PropertyLoadCallback loadCallback;
    private PropertyRefreshCallback refreshCallback;

    /**
     * Used together with setLoadCallback; no refresh callback is set.
     */
    public PropertyLoader() {
        this.cacheHelper = new PropertiesReader(JinFMApplication.getInstance());
    }

    public void loadProperties(boolean refresh) {
        if (this.property == null) {
            this.property = new Property();
        }
        // The cache read replaces property before any network call.
        this.property = CacheManagerKt.loadProperties();
        // Both callbacks get the cached copy if both are set, unlike the network result below.
        PropertyRefreshCallback propertyRefreshCallback = this.refreshCallback;
        if (propertyRefreshCallback != null) {
            propertyRefreshCallback.onCacheLoaded(this.property);
        }
        PropertyLoadCallback propertyLoadCallback = this.loadCallback;
        if (propertyLoadCallback != null) {
            propertyLoadCallback.onCachedLoaded(this.property);
        }
        // With refresh false or no usable signal, only the cached copy is delivered.
        if (refresh && (AppState.instance.getSignalState() == SignalState.Available.INSTANCE || AppState.instance.getSignalState() == SignalState.WeakSignalStrength.INSTANCE)) {
            // Needs a signed-in user, since the bearer token comes from getCurrentUser(). The call
            // is asynchronous, and its results arrive in the callbacks below.
            RetrofitProvider.create("").create(ApiService.ApiReference.class).getProperty("https://prod.service.example/ear/public/api/mobile/v2/properties", "Bearer " + JinFMApplication.getCurrentUser().getIdToken()).enqueue(new Callback() {
                @Override // retrofit2.Callback
                public void onFailure(Call call, Throwable throwable) {
                    // Transport failures follow the same order, refresh callback first.
                    if (PropertyLoader.this.refreshCallback != null) {
                        PropertyLoader.this.refreshCallback.onRefreshFailed();
                    } else if (PropertyLoader.this.loadCallback != null) {
                        PropertyLoader.this.loadCallback.onLoadFailed();
                    }
                }

                @Override // retrofit2.Callback
                public void onResponse(Call call, Response response) {
                    // Only status 200 is parsed; any other code falls through to the failure
                    // report at the end.
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(((ResponseBody) response.body()).string());
                            if (PropertyLoader.this.property == null) {
                                PropertyLoader.this.property = new Property();
                            }
                            PropertyLoader.this.property = ResponseParser.parseProperty(jsonObject);
                            // The raw response JSON is encoded and cached, not the parsed object.
                            CacheManagerKt.saveProperties(PropertyLoader.this.cacheHelper.encode(jsonObject.toString()));
                            if (PropertyLoader.this.refreshCallback != null) {
                                PropertyLoader.this.refreshCallback.onRefreshed(PropertyLoader.this.property);
                                return;
                            } else if (PropertyLoader.this.loadCallback != null) {
                                PropertyLoader.this.loadCallback.onLoadSucceeded(PropertyLoader.this.property);
                                return;
                            } else {
                                return;
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            if (PropertyLoader.this.refreshCallback != null) {
                                PropertyLoader.this.refreshCallback.onRefreshFailed();
                                return;
                            } else if (PropertyLoader.this.loadCallback != null) {
                                PropertyLoader.this.loadCallback.onLoadFailed();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    if (PropertyLoader.this.refreshCallback != null) {
                        PropertyLoader.this.refreshCallback.onRefreshFailed();
                    } else if (PropertyLoader.this.loadCallback != null) {
                        PropertyLoader.this.loadCallback.onLoadFailed();
                    }
                }
            });
        }
    }

    public void setLoadCallback(PropertyLoadCallback propertyLoadCallback) {
        this.loadCallback = propertyLoadCallback;
    }

    /**
     * With this constructor, a load callback added later through setLoadCallback receives only the
     * cached copy.
     */
    public PropertyLoader(PropertyRefreshCallback propertyRefreshCallback) {
        this.refreshCallback = propertyRefreshCallback;
        this.cacheHelper = new PropertiesReader(JinFMApplication.getInstance());
    }
}
