/*
 * Two steps do the work. doInBackground fetches and parses the config off the main thread, and
 * onPostExecute compares it with the installed app and the stored skip choice on the main thread.
 * The listener is the only state the two steps share. It must be set before the task finishes,
 * because a result that arrives while it is null is dropped without either callback.
 */
package com.galmebex.jinfm.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.UpdateConfig;
import com.galmebex.kotlin.data.UpdateConfigJsonAdapter;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the configured latest Android version. onUpdateAvailable gets the config when its
 * version code is above the installed app's, the device's SDK level is supported, and the user
 * has not chosen to skip that version (SettingsStore.getReminderClickVersion); otherwise, or
 * when the fetch fails, onDismiss is called.
 */
public class UpdateChecker extends AsyncTask<Void, Void, UpdateConfig> {
    private static final String UPDATE_URL = "https://prod.backend.example/ear/public/api/mobile/v1/versions/android";
    private Listener listener;

    public interface Listener {
        void onUpdateAvailable(UpdateConfig config);

        void onDismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected UpdateConfig doInBackground(Void... voids) {
        Request request = new Request.Builder().url(UPDATE_URL).build();
        // A new OkHttpClient is built for each check, and FirebasePerfOkHttpClient.execute runs
        // the call so Firebase Performance records it. Try-with-resources closes the response. Any
        // exception, from the network or from JSON parsing, is printed and the method returns
        // null, which onPostExecute treats the same as no update.
        try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request))) {
            // Only an HTTP 200 with a body is parsed; any other status falls through to null.
            if (response.code() == 200 && response.body() != null) {
                return new UpdateConfigJsonAdapter(new Moshi.Builder().build()).fromJson(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(UpdateConfig config) {
        super.onPostExecute(config);
        if (listener == null) {
            return;
        }
        // For example, a remote version 120 against an installed 118, with a stored skip of 0 and
        // an SDK at or above the minimum, gives onUpdateAvailable. A stored skip of 120 gives
        // onDismiss.
        if (config != null
                && config.getVersionCode() > installedVersionCode()
                && config.getVersionCode() != SettingsStore.getReminderClickVersion()
                && Build.VERSION.SDK_INT >= config.getSupportSDKLevel()) {
            listener.onUpdateAvailable(config);
        } else {
            listener.onDismiss();
        }
    }

    /**
     * PackageInfo.versionCode is an int, widened here to long for the comparison with the config.
     */
    private static long installedVersionCode() {
        try {
            JinFMApplication app = JinFMApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails the result is 0, so any positive remote version code
            // counts as newer.
            return 0;
        }
    }
}
