/*
 * Registers a member by phone number and password on a background thread and hands the server's
 * raw reply to a listener. doInBackground encrypts a JSON object of account, password and
 * registering site into one string. It POSTs that string under a "data" key to the endpoint chosen
 * by isOfficial. A 200 reply with a body goes to onReceiveSuccess. Every other outcome, including
 * exceptions, returns null and becomes onReceiveFailed(0). The listener has to be set before
 * execute(), since onPostExecute uses it without checking.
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

public class CasRegisterByPhone extends AsyncTask <Void, Void, String> {
	private String currentAccount;//current phone
	private String password;
	private String site_id;
	private Boolean isOfficial;
	private KMSManager kmsManager;
	private setOnCasRegisterByPhoneListener mListener;
	
	public CasRegisterByPhone(Context context, boolean isOfficial, String currentAccount, String password, String site_id) {
		this.kmsManager = new KMSManager(context);
		this.isOfficial = isOfficial;
		this.currentAccount = currentAccount;
		this.password = password;
		this.site_id = site_id;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public interface setOnCasRegisterByPhoneListener {
		void onReceiveSuccess(String data);
        void onReceiveFailed(int response);
    }
	
	public void setOnCasRegisterByPhoneListener(setOnCasRegisterByPhoneListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			// isOfficial was fixed in the constructor, so the endpoint cannot change after the
			// task is created.
			String RegisterByPhoneApi = MemberApiConnection.UDN_NATIVE_CAS_MEMBER_REGISTER_BY_PHONE(isOfficial);
			Log.d("CasRegisterByPhone", "API Url: " + RegisterByPhoneApi);
			
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("account", currentAccount);
			paramsJson.put("password", password);
			paramsJson.put("registerFromSite", site_id);
			
			// The server receives only this encrypted string, wrapped in the outer JSON below.
			String paramsData = kmsManager.encryptString(paramsJson.toString());
			Log.d("CasRegisterByPhone", "paramsData: " + paramsData);
			
			JSONObject params_nvalue = new JSONObject(); //建立HTTP參數
			params_nvalue.put("data", paramsData);
			
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params_nvalue.toString());
			
			Request request = new Request.Builder().url(RegisterByPhoneApi).post(body).build();
			Response response = new OkHttpClient().newCall(request).execute();
			
			// 取得回傳結果
			if(response.code() == 200 && response.body() != null) {
				// string() reads and closes the body in one step.
				String jsonData = response.body().string();
				Log.d("CasRegisterByPhone", "jsonData:" + jsonData);
				
				return jsonData;
			} else {
				Log.d("CasRegisterByPhone", "Error response.code(): " + response.code());
				// Closing the whole Response also closes its body, so no null check on the body is
				// needed here.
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
		
		if(result != null) {
			mListener.onReceiveSuccess(result);
		} else {
			// The failure callback always gets 0; the HTTP status is only logged.
			mListener.onReceiveFailed(0);
		}
	}
} //.CasRegisterByPhone
