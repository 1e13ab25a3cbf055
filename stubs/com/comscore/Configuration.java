/*
 * Stand-in for the comScore analytics SDK (com.comscore:android-analytics). No package registry
 * reachable from this project serves that library (Maven Central has no com.comscore artifacts),
 * so this class is written here from the app's own calls (com.galmebex.jinfm.ui.MainActivity
 * setupComscoreAnalytics) and holds only what they use. Nothing is measured or sent.
 */
package com.comscore;

import java.util.ArrayList;
import java.util.List;

/** The app-wide settings: application name and version, and the publishers to report to. */
public final class Configuration {
    private String applicationName;
    private String applicationVersion;
    private final List<PublisherConfiguration> clients = new ArrayList<>();

    Configuration() {
    }

    public synchronized void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public synchronized void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public synchronized void addClient(PublisherConfiguration client) {
        if (client != null) {
            clients.add(client);
        }
    }
}
