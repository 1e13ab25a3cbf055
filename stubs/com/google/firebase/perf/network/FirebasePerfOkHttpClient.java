/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf). No package
 * registry reachable from this project serves that library, so this class is written here from
 * the app's own calls (app/api/*Task, app/media/MediaLibraryCallback) and holds only what they
 * use. Nothing is measured or reported; the call itself runs unchanged.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    /** Runs the OkHttp call as Call.execute() does, with the same response and exceptions. */
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
