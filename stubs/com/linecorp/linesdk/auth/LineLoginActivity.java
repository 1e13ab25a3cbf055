/*
 * Stand-in for the login screen of the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves. There is no LINE app or LINE login service in this build: this activity answers at once with a successful
 * login to the channel it was given, for this device's LINE account (a user id made once and kept), with a fresh
 * access token and an ID token that names the user. The program's servers decide what that login is worth.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Started by LineLoginApi.getLoginIntent; its result intent is what getLoginResultFromIntent reads. */
public class LineLoginActivity extends Activity {
    static final String ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences account = getSharedPreferences("line_login_stand_in", MODE_PRIVATE);
        String userId = account.getString("userId", null);
        if (userId == null) {
            userId = "U" + UUID.randomUUID().toString().replace("-", "");
            account.edit().putString("userId", userId).apply();
        }
        String displayName = "LINE " + userId.substring(userId.length() - 4);
        String channelId = getIntent().getStringExtra("channelId");
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject claims = new JSONObject().put("iss", "https://access.line.me").put("sub", userId)
                    .put("aud", channelId).put("name", displayName).put("iat", now).put("exp", now + 3600);
            setResult(RESULT_OK, new Intent().putExtra("channelId", channelId)
                    .putExtra("accessToken", UUID.randomUUID().toString()).putExtra("userId", userId)
                    .putExtra("displayName", displayName)
                    .putExtra(ID_TOKEN, part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + "."));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
