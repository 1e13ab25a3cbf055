/*
 * Binds a Facebook login to an existing CAS member for one site by POSTing a form and returning
 * the parsed JSON reply. The form always carries token, site id, email, cas id and site name.
 * Misc.needPasswdBinding picks whether the real password and show_pd "true" are sent, or "null"
 * and "false". The endpoint comes from the overridable url(), which reads the shared static
 * PublicVariable.isOfficial when the request is built. A missing listener is logged instead of
 * called.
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

public class GetFbLoginBinding extends AsyncTask <Void, Void, JSONObject> {
	/**
	 * These are final and set once, so each task instance posts exactly one set of values.
	 */
	private final String access_token, site_id, password, email, cas_id, site_name;
	private OnMemberCheckListener mListener;
	
	public GetFbLoginBinding(final String access_token, final String site_id, final String password, final String email, final String cas_id, final String site_name) {
		this.access_token = access_token;
		this.site_id = site_id;
		this.password = password;
		this.email    = email;
		this.cas_id   = cas_id;
		this.site_name = site_name;
	}
	
	public void setOnDataReceiveListener(OnMemberCheckListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build(); //連線時間
		Request apiRequest;
		FormBody requestBody;
		
		Misc.dProcD  ("================================================");
		Misc.dProcD  ("GetFbLoginBinding.doInBackground(): site_name = " + site_name);
		// Sites without password binding send the literal "null" as password
		if(!Misc.needPasswdBinding(site_name)) {
			// show_pd is "false" here and "true" in the other branch, so it always matches whether
			// a real password is sent.
			requestBody = new FormBody.Builder()
					  .add("access_token", access_token)
					  .add("site_id", site_id)
					  .add("password", "null")
					  .add("email", email)
					  .add("cas_id", cas_id)
					  .add("site", site_name)
					  .add("show_pd", "false")
					  .build();
		} else {
			// This path sends the password as given.
			requestBody = new FormBody.Builder()
					  .add("access_token", access_token)
					  .add("site_id", site_id)
					  .add("password", password)
					  .add("email", email)
					  .add("cas_id", cas_id)
					  .add("site", site_name)
					  .add("show_pd", "true")
					  .build();
		} //if
		
		// url() is called on the background thread, so a subclass override decides the endpoint
		// without repeating this method.
		apiRequest = new Request.Builder().url(url()).post(requestBody).build();
		try {
			Response apiResponse = mOkHttpClient.newCall(apiRequest).execute();
			// Any reply is parsed as JSON regardless of status; a body that does not parse ends in
			// the catch and yields null.
			String jsonData = apiResponse.body().string();
			return new JSONObject(jsonData);
		} catch (Exception e) {
			Misc.logE("GetFbLoginBinding.doInBackground(): e = " + e);
			return null;
		} //try
	} //doInBackground(Void... params)
	
	/** The binding's endpoint; GetLineLoginBinding posts to the LINE one. */
	protected String url() {
		return MemberApiConnection.FbLoginBinding(PublicVariable.isOfficial);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// With no listener the result is dropped and only an error is logged.
		if(mListener != null) {
			if(result != null) {
				mListener.onReceiveSuccess(result);
			} else {
				mListener.onReceiveFailed("error");
			} //if
		} else {
			Misc.logE("GetFbLoginBinding.doInBackground(): mListener == null");
		} //if
	} //onPostExecute(JSONObject result)
	
	/**
	 * The failure callback always receives "error", never the exception text.
	 */
	public interface OnMemberCheckListener {
		void onReceiveSuccess(JSONObject result);
		void onReceiveFailed(String errorMsg);
	}
}
