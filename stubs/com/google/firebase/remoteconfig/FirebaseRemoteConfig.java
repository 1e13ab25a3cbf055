/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (app/channel/views/HomeViewModel) and holds only what they use. It fetches the
 * project's template from the Remote Config host, which here is the stand-in server.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * fetchAndActivate posts to the template's fetch endpoint and activates the "entries" it answers
 * with; a failed fetch, or an answer without a template, fails the task and keeps the active values. No update is ever pushed to
 * listeners. A key with no value reads as the library gives it: "" and false.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private volatile FirebaseRemoteConfigSettings settings;
    private final Map<String, String> active = new HashMap<>();

    protected FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Keeps the settings (fetch interval); the task has already succeeded. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fetches the template and activates it: true when a value changed. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        String project = FirebaseApp.getInstance().getOptions().getProjectId();
        new Thread(() -> {
            try {
                JSONObject entries = fetch(project).getJSONObject("entries");
                boolean changed = false;
                synchronized (active) {
                    for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        changed |= !entries.getString(key).equals(active.put(key, entries.getString(key)));
                    }
                }
                result.setResult(changed);
            } catch (Exception e) {
                result.setException(new FirebaseRemoteConfigException("Fetch failed: " + e));
            }
        }).start();
        return result.getTask();
    }

    private static JSONObject fetch(String project) throws Exception {
        URL url = new URL("https://firebaseremoteconfig.googleapis.com/v1/projects/" + project
                + "/namespaces/firebase:fetch");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Fetched values are activated at once: nothing is waiting, so this succeeds with false. */
    public Task<Boolean> activate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    /** Not kept: no update is ever pushed here, so no listener is ever called. */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
    }

    /** The active value, or "" as the library gives for a key with no value. */
    public String getString(String key) {
        synchronized (active) {
            return active.getOrDefault(key, "");
        }
    }

    /** The active value read as a boolean, or false for a key with no value. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
