/*
 * Fetches the remote configuration list and copies the values titled N1, N2 and PAGESIZE into
 * SettingsStore. The outcome is reported to a ConfigCallback on the UI thread, which must be set
 * before the task completes because both outcomes call it.
 */
package app.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.jinfm.utils.SettingsStore;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigFetchTask extends AsyncTask<Void, Boolean, Boolean> {
    private final SettingsStore settings;
    private ConfigCallback callback;

    public ConfigFetchTask(Context context) {
        settings = new SettingsStore(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Request request = new Request.Builder()
            .url("https://prod.backend.example/ear/public/api/mobile/v1/configs")
            .build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request));
            if(response.code() == 200) {
                // Entries with other titles are ignored. Success is reported even when none of the
                // three titles appear. A later entry with the same title overwrites an earlier
                // one.
                JSONArray configs = new JSONArray(response.body().string());
                for(int i = 0; i < configs.length(); ++i) {
                    if (configs.getJSONObject(i).optString("title").equals("N1")) {
                        settings.setN1(configs.getJSONObject(i).optString("value"));
                    } else if (configs.getJSONObject(i).optString("title").equals("N2")) {
                        settings.setN2(configs.getJSONObject(i).optString("value"));
                    } else if (configs.getJSONObject(i).optString("title").equals("PAGESIZE")) {
                        // The PAGESIZE value is stored through setEpisodeRange as the raw string.
                        settings.setEpisodeRange(configs.getJSONObject(i).optString("value"));
                    }
                }
                return true;
            }
            // Only non-200 responses reach here. The body is closed and false is returned.
            response.close();
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result) {
            callback.onConfigLoaded();
        } else {
            callback.onConfigFailed();
        }
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public interface ConfigCallback {
        void onConfigLoaded();
        void onConfigFailed();
    }
}
