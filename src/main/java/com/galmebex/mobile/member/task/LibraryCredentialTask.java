/*
 * Logs a user into a library service on a background thread by posting account and password as a
 * form to a URL built from uId and authId. Success is judged by the "status" field inside the JSON
 * body: 200 yields data.token, which onPostExecute hands to getLibraryToken, and 401 triggers
 * accountOrPasswordError. The listener must be set before execute for either callback to fire.
 */
package com.galmebex.mobile.member.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCredentialTask extends AsyncTask<Void, Void, String> {

    private String uId;
    private int authId;
    private String account;
    private String password;
    private LibraryCredentialListener libraryCredentialListener;

    public LibraryCredentialTask(String uId, int authId, String account, String password) {
        this.uId = uId;
        this.authId = authId;
        this.account = account;
        this.password = password;

    }

    public void setLibraryCredentialListener(LibraryCredentialListener libraryCredentialListener) {
        this.libraryCredentialListener = libraryCredentialListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        FormBody formBody = new FormBody.Builder()
                .add("account", account)
                .add("pw", password)
                .build();

        Request request = new Request.Builder()
                .url("https://reading.library.example/libService/user/login/{uid}/{authId}".replace("{uid}", uId).replace("{authId}", String.valueOf(authId)))
                .post(formBody)
                .build();
        Response response;
        // An empty token means failure; onPostExecute skips the callback when it is empty, so HTTP
        // errors, other statuses and parse failures end without any listener call.
        String token = "";

        try {
            response = new OkHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                JSONObject result = new JSONObject(response.body().string());

                if (result.has("status")) {
                    if (result.optInt("status") == 200) {
                        // A missing "data" object throws and is caught, and a missing token gives
                        // "", so both end as no token.
                        token = result.getJSONObject("data").optString("token");
                    } else if (result.optInt("status") == 401) {
                        if (libraryCredentialListener != null) {
                            // Called from doInBackground, so this callback runs on the worker
                            // thread rather than the main thread.
                            libraryCredentialListener.accountOrPasswordError();
                        }
                    }

                }

            } else {
                response.close();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return token;
    }

    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);

        if (libraryCredentialListener != null && !TextUtils.isEmpty(token)) {
            libraryCredentialListener.getLibraryToken(token);
        }
    }

    public interface LibraryCredentialListener{
        void getLibraryToken(String token);
        void accountOrPasswordError();
    }
}
