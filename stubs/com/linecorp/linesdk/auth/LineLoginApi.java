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
import com.linecorp.linesdk.LineIdToken;

/**
 * Starts and reads a LINE login. The login screen is the stand-in LineLoginActivity, which answers
 * at once with a successful login for the channel id it was given.
 */
public final class LineLoginApi {
    private LineLoginApi() {
    }

    /** The intent of the LINE login screen for this channel. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineLoginActivity.class).putExtra("channelId", channelId);
    }

    /**
     * A null intent (the activity returned nothing) gives INTERNAL_ERROR, one without an ID token
     * CANCEL (the user backed out), each with an error message saying why; else SUCCESS with the ID token.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError("Callback intent is null"));
        }
        String idToken = intent.getStringExtra(LineLoginActivity.ID_TOKEN);
        if (idToken == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("The login was cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineIdToken(idToken), new LineApiError(""));
    }
}
