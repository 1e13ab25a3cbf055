/*
 * Checks a mobile authorization code with a GET request and hands the parsed JSON reply to a
 * listener. onPreExecute calls onReceiveTaskStart, so setOnDataReceiveListener must be called
 * before execute. id, authcode and registerFromSite are encoded into the query string. The body is
 * parsed as JSON whatever the HTTP status. A network error, a missing body or text that is not
 * JSON ends in onReceiveFailed("error").
 */
package com.galmebex.tools.snslogin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.MemberApiConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class AuthMobileCode extends AsyncTask<Void, Void, JSONObject> {
    public interface OnMemberCheckListener {
        void onReceiveTaskStart();
        void onReceiveSuccess(JSONObject jsonObject);
        void onReceiveFailed(String result);
    }

    private Context mContext;

    private String id;
    private String authcode;
    private String registerFromSite;
    private boolean isOfficial;

    private OnMemberCheckListener mListener;


    public AuthMobileCode(Context context, String id, String authcode, String registerFromSite, boolean isOfficial) {
        mContext = context;
        this.id = id;
        this.authcode = authcode;
        this.registerFromSite = registerFromSite;
        this.isOfficial = isOfficial;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before any network work; a missing listener throws here.
        mListener.onReceiveTaskStart();
    }

    public void setOnDataReceiveListener(OnMemberCheckListener listener) {
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        //建立OkHttpClient物件
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build(); //設置
        //建立一個FormBody.Builder,add的時候，兩個string對應一對key-value
        FormBody formBody = new FormBody.Builder()
                .add("id ", id)
                .add("authcode ", authcode)
                .add("registerFromSite ", registerFromSite).build();

        // Each value passes through CasResendVerifyPhone.encodeParam before being joined, so the
        // URL carries id, authcode and registerFromSite in that order.
        String getRequestUrl = MemberApiConnection.AuthMobileCode(isOfficial)+"?id="+CasResendVerifyPhone.encodeParam(id)+"&authcode="+CasResendVerifyPhone.encodeParam(authcode)+"&registerFromSite="+CasResendVerifyPhone.encodeParam(registerFromSite);
        Request request = new Request.Builder().url(getRequestUrl).get().build(); //建立Request物件
        //由OkHttpClient的物件來執行請求操作，newCall建立一個請求，execute表執同步請求，在當前的執行緒執行
        Call call = mOkHttpClient.newCall(request);
        try {
            // The status code is not checked, so an error reply that is valid JSON still reaches
            // onReceiveSuccess. A null body throws here and ends in onReceiveFailed.
            String resData=call.execute().body().string();
            return new JSONObject(resData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);

        if (response != null) {
            mListener.onReceiveSuccess(response);
        } else {
            // The failure text is always "error", with no detail of the cause.
            mListener.onReceiveFailed("error");
        }
    }
}
