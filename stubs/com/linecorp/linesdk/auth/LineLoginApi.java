/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (tools/snslogin/view/MemberListFragment, viewmodel/MemberListFgViewModel) and holds only what they use.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Reads the result of a LINE login. There is no LINE app or LINE login service in this build, so
 * no login can have run: every result is a failure, never a signed-in user.
 */
public final class LineLoginApi {
    private LineLoginApi() {
    }

    /**
     * The intent of the LINE login screen. No app here answers it, so the caller's result comes back empty and
     * getLoginResultFromIntent reads it as a failure.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channelId", channelId);
    }

    /**
     * A null intent (the activity returned nothing) gives INTERNAL_ERROR, any other intent
     * CANCEL, each with an error message saying why.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError("Callback intent is null"));
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null,
                new LineApiError("LINE login is not available in this build"));
    }
}
