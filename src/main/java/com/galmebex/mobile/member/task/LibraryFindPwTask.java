/*
 * Runs one form POST on an AsyncTask worker thread and hands its boolean outcome to an optional
 * listener on the main thread. doInBackground builds the request from the account and from the uId
 * placed in the URL, and any network or JSON failure ends in false. onPostExecute then calls the
 * listener if one was set.
 */
package com.galmebex.mobile.member.task;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the library service to mail a password reset to the account; reports whether the mail was
 * sent.
 */
public class LibraryFindPwTask extends AsyncTask<Void, Void, Boolean> {

    private String uId;
    private String account;
    /**
     * Optional; when left null the result is computed but dropped, so set it before execute() to
     * receive it.
     */
    private FindPasswordActionListener findPasswordActionListener;

    public LibraryFindPwTask(String uId, String account) {
        this.uId = uId;
        this.account = account;
    }

    public void setFindPasswordActionListener(FindPasswordActionListener findPasswordActionListener) {
        this.findPasswordActionListener = findPasswordActionListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        FormBody formBody = new FormBody.Builder()
                .add("account", account)
                .build();

        // The uId replaces the {uid} placeholder verbatim, with no URL encoding.
        Request request = new Request.Builder()
                .url("https://reading.library.example/libService/user/forgetPw/{uid}".replace("{uid}", uId))
                .post(formBody)
                .build();

        // try-with-resources closes the response on every path, including the early return and the
        // exceptions below.
        try (Response response = new OkHttpClient().newCall(request).execute()) {

            // Sent only for a 2xx response whose body "status" is 200, as in LibraryCredentialTask.
            if (response.isSuccessful()) {
                JSONObject result = new JSONObject(response.body().string());
                return result.optInt("status") == 200;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSentEmail) {
        super.onPostExecute(isSentEmail);

        if (findPasswordActionListener != null) {
            findPasswordActionListener.onFindPasswordAction(isSentEmail);
        }
    }

    public interface FindPasswordActionListener {
        void onFindPasswordAction(boolean isSentEmail);
    }
}
