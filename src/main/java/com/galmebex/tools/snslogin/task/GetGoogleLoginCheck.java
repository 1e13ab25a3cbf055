/*
 * Stores the token, site id and site name, sends them from a worker thread as a form POST, and
 * parses the reply as JSON. onPostExecute then runs on the main thread and passes the parsed
 * object to the listener, or reports "error" when the task produced null. The listener is read
 * only at that point, so it must be set before the task finishes.
 */
package com.galmebex.tools.snslogin.task;

import android.os.AsyncTask;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin._tmp.Misc;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the server whether a Google ID token matches a member for this site. The endpoint
 * follows the global PublicVariable.isOfficial.
 */
public class GetGoogleLoginCheck extends AsyncTask <Void, Void, JSONObject> {
	private final String access_token, site_id, site_name;
	private OnMemberCheckListener mListener;
	
	public GetGoogleLoginCheck(final String access_token, final String site_id, final String site_name) {
		this.access_token = access_token;
		this.site_id = site_id;
		this.site_name = site_name;
	}
	
	public void setOnDataReceiveListener(OnMemberCheckListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// Only the connect timeout is raised to 30 seconds; read and write keep OkHttp's defaults.
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build(); //連線時間
		FormBody requestBody = new FormBody.Builder()
								  .add("access_token", access_token)
								  .add("site_id", site_id)
								  .add("site", site_name)
								  .add("client_type", Misc.CLIENT_TYPE_ANDROID)
								  .build();
		
		String url = MemberApiConnection.GoogleLoginCheck(PublicVariable.isOfficial);

		Request apiRequest = new Request.Builder().url(url).post(requestBody).build();
		try {
			Response apiResponse = mOkHttpClient.newCall(apiRequest).execute();
			// The body is parsed whatever the status code, so a non-JSON reply throws here and
			// ends as null.
			String jsonData = apiResponse.body().string();
			return new JSONObject(jsonData);
		} catch (Exception e) {
			Misc.logE("GetGoogleLoginCheck.doInBackground(): e = " + e);
		} //try
		
		return null;
	} //doInBackground(Void... params)
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Without a listener the result is dropped and only logged.
		if(mListener != null) {
			if(result != null) {
				mListener.onReceiveSuccess(result);
			} else {
				mListener.onReceiveFailed("error");
			}
		} else {
			Misc.logE("GetGoogleLoginCheck.doInBackground(): mListener == null");
		}
	} //onPostExecute(JSONObject result)
	
	public interface OnMemberCheckListener {
		void onReceiveSuccess(JSONObject result);
		void onReceiveFailed(String errorMsg);
	}
}
