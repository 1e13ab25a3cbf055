/*
 * Stand-in for the comScore analytics SDK (com.comscore:android-analytics). No package registry
 * reachable from this project serves that library (Maven Central has no com.comscore artifacts),
 * so this class is written here from the app's own calls (com.galmebex.jinfm.ui.MainActivity
 * setupComscoreAnalytics) and holds only what they use. Nothing is measured or sent.
 */
package com.comscore;

import android.content.Context;

/** The comScore entry point: one shared configuration, then start. */
public final class Analytics {
    private static final Configuration CONFIGURATION = new Configuration();
    private static volatile Context applicationContext;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    /** Remembers that measurement started; the stand-in sends nothing. */
    public static void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        applicationContext = context.getApplicationContext();
    }
}
