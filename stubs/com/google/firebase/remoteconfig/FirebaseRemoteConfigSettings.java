/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (app/channel/views/HomeViewModel) and holds only what they use. There is no Remote
 * Config backend here: fetches succeed with no remote values.
 */
package com.google.firebase.remoteconfig;

/** Client settings; HomeViewModel sets only the minimum fetch interval. */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12L * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. "
                        + seconds + " is an invalid argument");
            }
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
