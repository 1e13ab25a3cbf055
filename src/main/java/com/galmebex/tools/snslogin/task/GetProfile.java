/*
 * Fetches the logged-in member's profile on an AsyncTask. onPreExecute reports the start,
 * doInBackground sends a blocking GET to the endpoint that isOfficial selects and parses the
 * reply, and onPostExecute hands the parsed object to onReceiveSuccess, or "error" to
 * onReceiveFailed when it got null.
 */
package com.galmebex.tools.snslogin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.tools.snslogin.MemberApiConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reads the logged-in member's profile by GET, with the um2 login cookie, and returns the parsed
 * JSON reply (its "data" holds cas_id and email).
 */
public class GetProfile extends AsyncTask<Void, Void, JSONObject> {
	private Context mContext;
	private String um2;
	private boolean isOfficial;
	private OnMemberCheckListener mListener;

	public GetProfile(Context context, String um2, boolean isOfficial) {
		this.mContext = context;
		this.um2 = um2;
		this.isOfficial = isOfficial;
	}

	public interface OnMemberCheckListener {
		void onReceiveSuccess(JSONObject data);
		void onReceiveFailed(String errorMsg);
		void onReceiveTaskStart();
	}

	public void setOnDataReceiveListener(OnMemberCheckListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The listener has to be set before execute(), or the start callback is skipped;
		// onPostExecute checks for a listener again on its own.
		if (mListener != null) {
			mListener.onReceiveTaskStart();
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
		// The cookie is built as "um2=" plus the stored value, so a null um2 is sent as the text
		// "um2=null".
		Request request = new Request.Builder()
				.url(MemberApiConnection.Profile(isOfficial))
				.header("Cookie", "um2=" + um2)
				.get()
				.build();
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			// Only a 200 with a JSON body counts; anything else reports "error".
			if (response.code() != 200 || response.body() == null) {
				// A non-200 reply still has its body closed, so its connection is released before
				// returning null.
				if (response.body() != null) response.body().close();
				return null;
			}
			// A body that is not a JSON object throws JSONException, which the catch below turns
			// into null and so into "error".
			return new JSONObject(response.body().string());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mListener == null) return;
		if (result != null) {
			mListener.onReceiveSuccess(result);
		} else {
			mListener.onReceiveFailed("error");
		}
	}
}
