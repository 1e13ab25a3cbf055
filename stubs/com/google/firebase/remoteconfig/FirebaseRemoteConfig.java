/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (app/channel/views/HomeViewModel) and holds only what they use. There is no Remote
 * Config backend here: fetches succeed with no remote values.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Remote Config with an empty template: fetchAndActivate and activate succeed with false (nothing
 * new was activated), no update is ever pushed to listeners, and every key reads as absent:
 * getString gives "" and getBoolean false, the library's values for a key with no default.
 * (HomeViewModel sets no defaults, so there are none to return.)
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private volatile FirebaseRemoteConfigSettings settings;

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

    /** Fetches the (empty) remote template and activates it: succeeds with false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    /** Nothing was fetched that is not active yet: succeeds with false. */
    public Task<Boolean> activate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    /** Not kept: the empty template never changes, so no listener is ever called. */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
    }

    /** No key has a value, remote or default: "" as the library gives for such a key. */
    public String getString(String key) {
        return "";
    }

    /** No key has a value, remote or default: false as the library gives for such a key. */
    public boolean getBoolean(String key) {
        return false;
    }
}
