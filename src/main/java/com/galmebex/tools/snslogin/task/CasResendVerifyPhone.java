/*
 * Asks the server to resend a phone verification code for a number. The flow has three steps.
 * onPreExecute signals the start, doInBackground sends a GET with the URL-encoded phone, site and
 * a timestamp, and onPostExecute routes a parsed JSON reply to success or null to "error". The
 * status code is not checked, so a JSON error body still counts as success.
 */
package com.galmebex.tools.snslogin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.MemberApiConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CasResendVerifyPhone extends AsyncTask <Void, Void, JSONObject> {
	private Context mContext;
	private String acttel, site_id;
	private boolean isOfficial;
	private OnCasResendVerifyPhoneListener mListener;
	
	public CasResendVerifyPhone(Context context, String acttel, boolean isOfficial, String site_id) {
		this.mContext = context;
		this.acttel = acttel;
		this.isOfficial = isOfficial;
		this.site_id = site_id;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This is called on the UI thread before the background work, so
		// setOnCasResendVerifyPhoneListener must come before execute().
		mListener.onReceiveTaskStart();
	}
	
	public interface OnCasResendVerifyPhoneListener {
		void onReceiveSuccess(JSONObject data);
        void onReceiveFailed(String response);
        void onReceiveTaskStart();
    }
	
	public void setOnCasResendVerifyPhoneListener(OnCasResendVerifyPhoneListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
		long ts = 0;
		try {
			ts = System.currentTimeMillis();
		} catch(Exception ex) {
			ex.printStackTrace();
		} //try
		// Encoding keeps special characters intact. A leading "+" in a number becomes "%2B", so
		// the server does not read it as a space.
		String apiUrl = MemberApiConnection.ResendVerifyPhone(isOfficial) + "?acttel=" + encodeParam(acttel) + "&registerFromSite=" + encodeParam(site_id) + "&timeStamp=" + ts;
		Request request = new Request.Builder().url(apiUrl).get().build();
		
        try {
			Response response = mOkHttpClient.newCall(request).execute(); //同步式，不能在UI主執行緒
			String jsonData = response.body().string();
			// Any failure to connect, read or parse returns null here and is reported to the
			// listener as "error".
			return new JSONObject(jsonData);
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	} //doInBackground(Void... params)
	
	/**
	 * String.valueOf turns a null value into the text "null" before encoding. If the charset is
	 * rejected, the unencoded text is returned.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch(UnsupportedEncodingException ex) {
			return String.valueOf(value);
		}
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(result != null) {
			mListener.onReceiveSuccess(result);
		} else {
			mListener.onReceiveFailed("error");
		}
	} //onPostExecute(JSONObject result)
	
} //CasResendVerifyPhone
