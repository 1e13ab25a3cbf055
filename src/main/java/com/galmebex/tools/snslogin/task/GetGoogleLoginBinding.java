/*
 * Binds a Google login to a CAS member for one site and returns the parsed JSON reply to an
 * optional listener. The form always carries token, site id, email, cas id, site name and
 * client_type "android". Misc.needPasswdBinding decides whether the password is the literal "null"
 * with show_pd "false", or the real password with no show_pd at all. The endpoint is fixed to the
 * Google binding URL, chosen by the shared static PublicVariable.isOfficial when doInBackground
 * runs. Debug logs trace each field sent.
 */
package com.galmebex.tools.snslogin.task;

import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin._tmp.Misc;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GetGoogleLoginBinding extends AsyncTask <Void, Void, JSONObject> {
	private final String access_token, site_id, password, email, cas_id, site_name;
	private OnMemberCheckListener mListener;
	
	public GetGoogleLoginBinding(final String access_token, final String site_id, final String password, final String email, final String cas_id, final String site_name) {
		// Logs only that an instance was created. The constructor does no other work beyond
		// storing the fields.
		Log.d("TAG","checkGetGoogleLoginBinding GetGoogleLoginBinding.java");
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
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();//連線時間
		
		Request apiRequest;
		FormBody requestBody;
		
		Misc.dProcD("================================================");
		Misc.dProcD("GetGoogleLoginBinding.doInBackground(): site_name = " + site_name);
		
		// When no password binding is needed, the literal text "null" is sent in place of a
		// password.
		if(!Misc.needPasswdBinding(site_name)) {
			Log.d("TAG","checkGetGoogleLoginBinding 自動綁定");
			requestBody = new FormBody.Builder()
					  .add("access_token", access_token)
					  .add("site_id", site_id)
					  .add("password", "null")
					  .add("email", email)
					  .add("cas_id", cas_id)
					  .add("site", site_name)
					  .add("client_type", "android")
					  .add("show_pd", "false")
					  .build();
			Log.d("TAG", "checkGetGoogleLoginBinding password: " + "null");
			Log.d("TAG", "checkGetGoogleLoginBinding show_pd: " + "false");
		} else {
			Log.d("TAG","checkGetGoogleLoginBinding 手動綁定");
			// Unlike the automatic branch, show_pd is left out of this form entirely rather than
			// sent as "true".
			requestBody = new FormBody.Builder()
					  .add("access_token", access_token)
					  .add("site_id", site_id)
					  .add("password", password)
					  .add("email", email)
					  .add("cas_id", cas_id)
					  .add("site", site_name)
					  .add("client_type", "android")
					  .build();
			Log.d("TAG","checkGetGoogleLoginBinding show_pd: " + "沒傳");
			Log.d("TAG","checkGetGoogleLoginBinding password: " + "***");
		} //if
		Log.d("TAG","checkGetGoogleLoginBinding access_token: " + "***");
		Log.d("TAG","checkGetGoogleLoginBinding site_id: " + site_id);
		Log.d("TAG","checkGetGoogleLoginBinding email: " + email);
		Log.d("TAG","checkGetGoogleLoginBinding cas_id: " + cas_id);
		Log.d("TAG","checkGetGoogleLoginBinding site: " + site_name);
		Log.d("TAG","checkGetGoogleLoginBinding client_type: " + "android");
		
		// This endpoint is not overridable, unlike the url() methods of the Facebook tasks.
		apiRequest = new Request.Builder().url(MemberApiConnection.GoogleLoginBinding(PublicVariable.isOfficial)).post(requestBody).build();
		
		try {
			Response apiResponse = mOkHttpClient.newCall(apiRequest).execute();
			String jsonData = apiResponse.body().string();
			// The status code is not checked. A body that is not JSON throws, and the task returns
			// null.
			return new JSONObject(jsonData);
		} catch (Exception e) {
			Misc.logE("checkGetGoogleLoginBinding GetGoogleLoginBinding.doInBackground(): e = " + e);
			return null;
		}
	} //doInBackground(Void... params)
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(mListener != null) {
			Log.d("TAG","checkGetGoogleLoginBinding onPostExecute 1");
			if(result != null) {
				// The result is logged only after the listener returns, so an exception thrown by
				// the listener skips that log.
				mListener.onReceiveSuccess(result);
				Log.d("TAG","checkGetGoogleLoginBinding onPostExecute result: "+result.toString());
			} else {
				mListener.onReceiveFailed("error");
			}
		} else {
			Misc.logE("checkGetGoogleLoginBinding GetGoogleLoginBinding.doInBackground(): mListener == null");
		}
	} //onPostExecute(JSONObject result)
	
	/**
	 * onReceiveFailed always receives "error"; the exception text goes only to Misc.logE.
	 */
	public interface OnMemberCheckListener {
		void onReceiveSuccess(JSONObject result);
		void onReceiveFailed(String errorMsg);
	}
} //class
