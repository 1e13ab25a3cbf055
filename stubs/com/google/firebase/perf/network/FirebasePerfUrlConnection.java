/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf). No package
 * registry reachable from this project serves that library, so this class is written here from
 * the app's own calls (resource/ResourceLoader, tools/snslogin: MemberEmailCheckTask,
 * ForgotPasswordActivity, RegisterActivity, MemberListActivity) and holds only what they use.
 * Nothing is measured or reported.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the connection it is given, unwrapped; callers cast the result back to
     * URLConnection / HttpURLConnection / HttpsURLConnection.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
