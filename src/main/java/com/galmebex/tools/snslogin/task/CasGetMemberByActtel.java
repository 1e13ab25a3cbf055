/*
 * Fetches member data for a phone account in a background task and reports the raw reply to a
 * listener on the main thread. The account goes under "acttel" in a JSON object whose text is
 * encrypted with KMSManager. That ciphertext is posted as the "data" field to the URL from
 * MemberApiConnection. A 200 reply with a body becomes onReceiveSuccess. Any other status or any
 * exception becomes onReceiveFailed(0). setOnCasGetMemberByActtelListener must be called before
 * execute, because onPostExecute does not check the listener for null.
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

public class CasGetMemberByActtel extends AsyncTask<Void, Void, String> {

    public interface setOnCasGetMemberByActtelListener {
        void onReceiveSuccess(String result);
        void onReceiveFailed(int result);
    }

    private Boolean isOfficial;
    private String currentAccount;

    private KMSManager kmsManager;

    private setOnCasGetMemberByActtelListener mListener;

    public CasGetMemberByActtel(Context mContext, boolean isOfficial, String currentAccount) {
        kmsManager = new KMSManager(mContext);
        this.isOfficial = isOfficial;
        this.currentAccount = currentAccount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setOnCasGetMemberByActtelListener(setOnCasGetMemberByActtelListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            Log.d("CasGetMemberByActtel","API Url: "+ MemberApiConnection.CasGetMemberByActtel(isOfficial));

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("acttel", currentAccount);
            Log.d("CasGetMemberByActtel","params: "+paramsObj);

            // Encrypts the JSON text as a whole; only this string goes into the request body.
            String paramsData = kmsManager.encryptString(paramsObj.toString());

            Log.d("CasGetMemberByActtel","paramsData: "+paramsData);


            // Set a RequestBody
            JSONObject rJsonObj = new JSONObject();
            rJsonObj.put("data", paramsData);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody rBody = RequestBody.create(JSON, rJsonObj.toString());

            // Build a request
            Request request = new Request.Builder().url(MemberApiConnection.CasGetMemberByActtel(isOfficial)).post(rBody).build();


            OkHttpClient client = new OkHttpClient();
            // Synchronous execute on the background thread, with a new client for each task.
            Response response = client.newCall(request).execute();

            if (response.code() == 200 && response.body() != null) {
                // string() reads and closes the body; the else branch closes the response instead.
                String jsonData = response.body().string();
                Log.d("CasGetMemberByActtel","jsonData:"+jsonData);

                return jsonData;
            } else {
                Log.d("CasGetMemberByActtel","Error response.code(): "+response.code());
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
            // Non-200 status, empty body and caught exceptions all end here with code 0.
            mListener.onReceiveFailed(0);
        }
    }
}
