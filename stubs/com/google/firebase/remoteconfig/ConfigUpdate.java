/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (app/channel/views/HomeViewModel) and holds only what they use. There is no Remote
 * Config backend here: fetches succeed with no remote values.
 */
package com.google.firebase.remoteconfig;

import java.util.Set;

/** Which keys a template change touched. The stand-in never reports a change. */
public interface ConfigUpdate {
    Set<String> getUpdatedKeys();
}
