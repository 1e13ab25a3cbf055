/*
 * Registers a member by email and password on a background thread and returns the server's raw
 * reply to a listener. The constructor derives an account name from the email. doInBackground
 * sends account, email, password and registering site as one encrypted string under the "data" key
 * of a JSON POST. An HTTP 200 with a body is passed to onReceiveSuccess. Any other status or any
 * exception ends as null and then as onReceiveFailed(0). Set the listener before execute().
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

public class CasRegisterByEmail extends AsyncTask <Void, Void, String> {
	private String currentAccount;//email part before '@'
	private String email;
	private String password;
	private String site_id;
	private Boolean isOfficial;
	private KMSManager kmsManager;
	private setOnCasRegisterByEmailListener mListener;
	
	public CasRegisterByEmail(Context context, boolean isOfficial, String email, String password, String site_id) {
		this.kmsManager = new KMSManager(context);
		this.isOfficial = isOfficial;
		// The email must contain '@'. Otherwise indexOf returns -1 and substring throws here in
		// the constructor. If '@' is at index 3, the account is the first three characters.
		this.currentAccount = email.substring(0, email.indexOf('@')); //截斷@之後的字串
		this.email = email;
		this.password = password;
		this.site_id = site_id;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public interface setOnCasRegisterByEmailListener {
		void onReceiveSuccess(String data);
        void onReceiveFailed(int response);
    }
	
	public void setOnCasRegisterByEmailListener(setOnCasRegisterByEmailListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			String RegisterByEmailApi = MemberApiConnection.UDN_NATIVE_CAS_MEMBER_REGISTER_BY_EMAIL(isOfficial);
			Log.d("CasRegisterByEmail", "API Url: " + RegisterByEmailApi);
			
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("account", currentAccount);
			paramsJson.put("email", email);
			paramsJson.put("password", password);
			paramsJson.put("registerFromSite", site_id);
			
			// The four fields are serialised and encrypted together, so the server must decrypt
			// "data" before it can read any of them.
			String paramsData = kmsManager.encryptString(paramsJson.toString());
			Log.d("CasRegisterByEmail", "paramsData: " + paramsData);
			
			JSONObject params_nvalue = new JSONObject(); //建立HTTP參數
			params_nvalue.put("data", paramsData);
			
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params_nvalue.toString());
			
			Request request = new Request.Builder().url(RegisterByEmailApi).post(body).build();
			Response response = new OkHttpClient().newCall(request).execute();
			
			// 取得回傳結果
			if(response.code() == 200 && response.body() != null) {
				// string() consumes and closes the body, so nothing else has to release it on
				// success.
				String jsonData = response.body().string();
				Log.d("CasRegisterByEmail", "jsonData:" + jsonData);
				
				return jsonData;
			} else {
				Log.d("CasRegisterByEmail", "Error response.code(): " + response.code());
				// A failed reply's body is closed here. The error path returns only null, never
				// the status.
				if(response.body() != null) response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result != null) {
			mListener.onReceiveSuccess(result);
		} else {
			// Failure is always reported as 0, whatever the status code or exception was.
			mListener.onReceiveFailed(0);
		}
	}
} //.CasRegisterByEmail
