/*
 * Asks the server to activate a service for a member in a background task and passes the raw reply
 * text to a listener on the main thread. The member id, site id and service id go into a JSON
 * object. Its text is encrypted with KMSManager and sent as the "data" field of a JSON POST to the
 * URL from MemberApiConnection. A 200 reply with a body becomes onReceiveSuccess. Any other status
 * or any exception becomes onReceiveFailed(0). setOnActivateServiceListener must be called before
 * execute, because onPostExecute uses the listener without checking it.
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

public class ActivateService extends AsyncTask<Void, Void, String> {

    public interface setOnActivateServiceListener {
        void onReceiveSuccess(String result);
        void onReceiveFailed(int result);
    }

    private Boolean isOfficial;
    private String cas_id;
    private String site_id;
    private  String serviceId;

    private KMSManager kmsManager;

    private setOnActivateServiceListener mListener;

    public ActivateService(Context mContext, boolean isOfficial, String cas_id, String site_id, String serviceId) {
        kmsManager = new KMSManager(mContext);
        this.isOfficial = isOfficial;
        this.cas_id = cas_id;
        this.site_id = site_id;
        this.serviceId = serviceId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setOnActivateServiceListener(setOnActivateServiceListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.d("ActivateService","API Url: "+ MemberApiConnection.ActivateService(isOfficial));

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("id", cas_id);
            paramsObj.put("registerFromSite", site_id);
            paramsObj.put("serviceId", serviceId);

            Log.d("ActivateService","params: "+paramsObj);

            // The plain parameters are logged just above; from here on only this encrypted string
            // is sent.
            String paramsData = kmsManager.encryptString(paramsObj.toString());

            Log.d("ActivateService","paramsData: "+paramsData);


            // Set a RequestBody
            JSONObject rJsonObj = new JSONObject();
            rJsonObj.put("data", paramsData);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, rJsonObj.toString());

            // Build a request
            Request request = new Request.Builder().url(MemberApiConnection.ActivateService(isOfficial)).post(rBody).build();


            OkHttpClient client = new OkHttpClient();
            // A new OkHttpClient per task; the synchronous call runs on the background thread.
            Response response = client.newCall(request).execute();

            if (response.code() == 200 && response.body() != null) {
                // Reading the body with string() also closes it; the else branch closes the
                // response itself.
                String jsonData = response.body().string();
                Log.d("ActivateService","jsonData:"+jsonData);

                return jsonData;
            } else {
                Log.d("ActivateService","Error response.code(): "+response.code());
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
            // Reached for a non-200 status, an empty body or any caught exception, all reported as
            // 0.
            mListener.onReceiveFailed(0);
        }
    }
}
