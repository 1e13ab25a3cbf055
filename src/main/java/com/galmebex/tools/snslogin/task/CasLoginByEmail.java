/*
 * Logs a member in by email in a background task and returns the server's raw reply text to a
 * listener on the main thread. Account, password and site id go into a JSON object whose text is
 * encrypted with KMSManager. The result is posted as the "data" field to the email-login URL from
 * MemberApiConnection. A 200 reply with a body becomes onReceiveSuccess. Any other status or any
 * exception becomes onReceiveFailed(0). The listener must be set before execute, since
 * onPostExecute calls it without a null check.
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

public class CasLoginByEmail extends AsyncTask<Void, Void, String> {

    public interface setOnCasLoginByEmailListener {
        void onReceiveSuccess(String result);
        void onReceiveFailed(int result);
    }

    private Boolean isOfficial;
    private String currentAccount;
    private  String password;
    private  String site_id;

    private KMSManager kmsManager;

    private setOnCasLoginByEmailListener mListener;

    public CasLoginByEmail(Context mContext, boolean isOfficial, String currentAccount, String password, String site_id) {
        kmsManager = new KMSManager(mContext);
        this.isOfficial = isOfficial;
        this.currentAccount = currentAccount;
        this.password = password;
        this.site_id = site_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setOnCasLoginByEmailListener(setOnCasLoginByEmailListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.d("CasLoginByEmail","API Url: "+ MemberApiConnection.UDN_NATIVE_CAS_MEMBER_LOGIN_URL_BY_EMAIL(isOfficial));

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("account", currentAccount);
            paramsObj.put("password", password);
            paramsObj.put("registerFromSite", site_id);

            // The password appears in the request only inside this encrypted string.
            String paramsData = kmsManager.encryptString(paramsObj.toString());

            Log.d("CasLoginByEmail","paramsData: "+paramsData);


            // Set a RequestBody
            JSONObject rJsonObj = new JSONObject();
            rJsonObj.put("data", paramsData);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, rJsonObj.toString());

            // Build a request
            Request request = new Request.Builder().url(MemberApiConnection.UDN_NATIVE_CAS_MEMBER_LOGIN_URL_BY_EMAIL(isOfficial)).post(rBody).build();


            OkHttpClient client = new OkHttpClient();
            // Blocking call, allowed because doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();

            if (response.code() == 200 && response.body() != null) {
                // string() reads and closes the body, so only the error branch closes the
                // response.
                String jsonData = response.body().string();
                Log.d("CasLoginByEmail","jsonData:"+jsonData);

                return jsonData;
            } else {
                Log.d("CasLoginByEmail","Error response.code(): "+response.code());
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
            // A wrong status, a missing body and any exception all give code 0, so the listener
            // cannot tell them apart.
            mListener.onReceiveFailed(0);
        }
    }
}
