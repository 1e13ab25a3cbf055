/*
 * Stand-in for the comScore analytics SDK (com.comscore:android-analytics). No package registry
 * reachable from this project serves that library (Maven Central has no com.comscore artifacts),
 * so this class is written here from the app's own calls (com.galmebex.jinfm.ui.MainActivity
 * setupComscoreAnalytics) and holds only what they use. Nothing is measured or sent.
 */
package com.comscore;

/** One publisher (client) the app reports to, named by its publisher id. */
public final class PublisherConfiguration {
    private final String publisherId;

    private PublisherConfiguration(String publisherId) {
        this.publisherId = publisherId;
    }

    public static final class Builder {
        private String publisherId;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId);
        }
    }
}
