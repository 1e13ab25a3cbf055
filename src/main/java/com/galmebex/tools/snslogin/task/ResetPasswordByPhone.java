/*
 * Sends a password-reset request for a phone account on an AsyncTask. doInBackground puts account
 * and site id in a JSON object, encrypts its text with KMSManager, wraps the cipher text as
 * {"data": ...}, POSTs it and returns the raw body only on a 200. onPostExecute routes that
 * string, or the recorded HTTP code, to the listener. httpCode is written on the worker thread and
 * read in onPostExecute, which AsyncTask runs only after doInBackground has returned.
 */
package com.galmebex.tools.snslogin.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.kms.KMSManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the member API to reset the password of an account by phone. The body is KMS-encrypted
 * like the CAS login. onReceiveFailed gets the HTTP code, or 0 when the call itself failed.
 */
public class ResetPasswordByPhone extends AsyncTask<Void, Void, String> {

    public interface setOnResetPasswordByPhoneListener {
        void onReceiveSuccess(String result);
        void onReceiveFailed(int httpCode);
    }

    private boolean isOfficial;
    private String currentAccount;
    private String site_id;
    /**
     * Once a reply arrives this holds its code, so a 200 whose body is null reaches
     * onReceiveFailed as 200, not 0.
     */
    private int httpCode = 0;

    private KMSManager kmsManager;

    private setOnResetPasswordByPhoneListener mListener;

    public ResetPasswordByPhone(Context mContext, boolean isOfficial, String currentAccount, String site_id) {
        kmsManager = new KMSManager(mContext);
        this.isOfficial = isOfficial;
        this.currentAccount = currentAccount;
        this.site_id = site_id;
    }

    public void setOnResetPasswordByPhoneListener(setOnResetPasswordByPhoneListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String api = MemberApiConnection.ResetPasswordByPhone(isOfficial);
            Log.d("ResetPasswordByPhone", "API Url: " + api);

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("account", currentAccount);
            paramsObj.put("registerFromSite", site_id);

            // Only this cipher text is sent, so account and site id never appear in plain form in
            // the request body.
            String paramsData = kmsManager.encryptString(paramsObj.toString());

            JSONObject rJsonObj = new JSONObject();
            rJsonObj.put("data", paramsData);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, rJsonObj.toString());

            Request request = new Request.Builder().url(api).post(rBody).build();

            // A fresh client with OkHttp's default timeouts is built per call, unlike GetProfile's
            // 30-second connect timeout.
            Response response = new OkHttpClient().newCall(request).execute();
            httpCode = response.code();

            // The body is returned unparsed; the listener gets the raw JSON text and parses it
            // itself.
            if (response.code() == 200 && response.body() != null) {
                String jsonData = response.body().string();
                Log.d("ResetPasswordByPhone", "jsonData:" + jsonData);
                return jsonData;
            } else {
                Log.d("ResetPasswordByPhone", "Error response.code(): " + response.code());
                // A failed reply is closed here so its connection is freed before null is
                // returned.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With no listener the result is dropped silently.
        if (mListener == null) return;
        if (result != null) {
            mListener.onReceiveSuccess(result);
        } else {
            mListener.onReceiveFailed(httpCode);
        }
    }
}
