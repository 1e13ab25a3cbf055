/*
 * Sends a member activation request in the background and reports the raw reply text to a listener
 * on the main thread. The constructor stores the id, answer, auth code and site id and creates a
 * KMSManager. doInBackground puts these with a fixed question into JSON, encrypts that text, wraps
 * it as the "data" field and POSTs it to the URL from MemberApiConnection. A 200 reply with a body
 * yields its text. Any other status or any exception yields null, which onPostExecute reports as
 * onReceiveFailed(0). The listener must be set before execute, since onPostExecute calls it
 * without a null check.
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

public class ActivateMemberByActtel extends AsyncTask<Void, Void, String> {

    public interface setOnActivateMemberByActtelListener {
        void onReceiveSuccess(String result);
        void onReceiveFailed(int result);
    }

    private Boolean isOfficial;
    private String cas_id;
    private String answer;
    private  String authcode;
    private  String site_id;

    private KMSManager kmsManager;

    private setOnActivateMemberByActtelListener mListener;

    public ActivateMemberByActtel(Context mContext, boolean isOfficial, String cas_id, String answer, String authcode, String site_id) {
        kmsManager = new KMSManager(mContext);
        this.isOfficial = isOfficial;
        this.cas_id = cas_id;
        this.answer = answer;
        this.authcode = authcode;
        this.site_id = site_id;


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setOnActivateMemberByActtelListener(setOnActivateMemberByActtelListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.d("ActivateMemberByActtel","API Url: "+ MemberApiConnection.ActivateMemberByActtel(isOfficial));

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("id", cas_id);
            // The question text is fixed, so every request pairs the caller's answer with this one
            // question.
            paramsObj.put("question", "您的真實姓名?");
            paramsObj.put("registerFromSite", site_id);
            paramsObj.put("answer", answer);
            paramsObj.put("authcode", authcode);

            // The whole parameter object is encrypted as one string, and the server receives only
            // this ciphertext inside "data".
            String paramsData = kmsManager.encryptString(paramsObj.toString());

            Log.d("ActivateMemberByActtel","paramsData: "+paramsData);


            // Set a RequestBody
            JSONObject rJsonObj = new JSONObject();
            rJsonObj.put("data", paramsData);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, rJsonObj.toString());

            // Build a request
            Request request = new Request.Builder().url(MemberApiConnection.ActivateMemberByActtel(isOfficial)).post(rBody).build();


            OkHttpClient client = new OkHttpClient();
            // execute() blocks, which is allowed here because doInBackground runs off the main
            // thread.
            Response response = client.newCall(request).execute();

            if (response.code() == 200 && response.body() != null) {
                // string() reads and closes the body, so only the error branch needs an explicit
                // close().
                String jsonData = response.body().string();
                Log.d("ActivateMemberByActtel","jsonData:"+jsonData);

                return jsonData;
            } else {
                Log.d("ActivateMemberByActtel","Error response.code(): "+response.code());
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

        if (result != null) {
            mListener.onReceiveSuccess(result);
        } else {
            // The failure code is always 0, so a listener cannot tell a bad status from a network
            // or encryption exception.
            mListener.onReceiveFailed(0);
        }
    }
}
