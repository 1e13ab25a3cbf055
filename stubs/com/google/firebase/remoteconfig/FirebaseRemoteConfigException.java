/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (app/channel/views/HomeViewModel) and holds only what they use. There is no Remote
 * Config backend here: fetches succeed with no remote values.
 */
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

/** A Remote Config failure, passed to ConfigUpdateListener.onError. The stand-in raises none. */
public class FirebaseRemoteConfigException extends FirebaseException {
    private static final long serialVersionUID = 1L;

    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
