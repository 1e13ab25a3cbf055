/*
 * Refreshes a member's locally stored profile on a background thread and reports the outcome to a
 * listener on the main thread. doInBackground looks up the local user row, encrypts the ID token
 * through kmsManager, and sends a GET to the test or production credentials endpoint chosen by
 * api_environment. A body with "data" is decrypted into a new MemberUser that replaces the stored
 * row, while an empty body updates only the token and expiry columns. The HTTP status kept in
 * responseCode then selects onSuccess, onExpired or onFailed in onPostExecute.
 */
package com.galmebex.mobile.member.task;

import app.auth.AwsKmsCipher;

import app.member.MemberUser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galmebex.mobile.kotlin.data.local.AppDatabase;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class IdTokenRefreshTask extends AsyncTask<Void, Void, Integer> {

    public interface OnRefreshCompleteListener {
        void onSuccess(String idToken, MemberUser user);

        void onFailed();

        void onExpired();
    }

    private final String uId;
    private final String deviceId;
    private String currentIdToken;
    private final Long tokenExpiredTimeStamp;
    private final AppDatabase database;
    private final AwsKmsCipher kmsManager;

    private final IdTokenRefreshTask.OnRefreshCompleteListener refreshCompleteListener;
    /**
     * Starts at 400 so that a run that never gets a response, such as when no local user exists,
     * ends in onFailed.
     */
    private int responseCode = 400;
    private MemberUser mUser;
    private String api_environment = "";

    /**
     * Maps non-strings and the literal text "null" to Java null; for example "null" gives null and
     * "abc" gives "abc".
     */
    private String stringOrNull(Object value) {
        if (value instanceof String && !value.equals("null")) {
            return (String) value;
        }

        return null;
    }


    public IdTokenRefreshTask(Context context, String deviceId, String uId, String currentIdToken, final Long tokenExpiredTimeStamp,
                              final AppDatabase database, IdTokenRefreshTask.OnRefreshCompleteListener listener, String api_environment) {
        this.uId = uId;
        this.deviceId = deviceId;
        this.currentIdToken = currentIdToken;
        this.tokenExpiredTimeStamp = tokenExpiredTimeStamp;
        this.database = database;
        // Built with an empty environment argument; api_environment is used here only to pick the
        // URL.
        this.kmsManager = new AwsKmsCipher(context, "", "Aws_Old_Identity_Id_Environment");
        refreshCompleteListener = listener;
        this.api_environment = api_environment;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // With no local row for uId, no request is sent and the default 400 is returned.
            MemberUser user = database.userDao().getUserById(uId);
            if (user != null) {
                OkHttpClient client = new OkHttpClient();
                // Overwrites the field with the encrypted token, so the header, the stored user,
                // the empty-body update and the value passed to onSuccess all carry the encrypted
                // form.
                currentIdToken =  kmsManager.encrypt(currentIdToken);
                String url = "Bundle_API_Test".equals(api_environment) ? "https://test.member.example/ear/public/api/mobile/v1/credentials" : "https://prod.member.example/ear/public/api/mobile/v1/credentials";
                Request request = new Request.Builder().url(url)
                        .addHeader("Authorization", "Bearer " + currentIdToken)
                        .addHeader("Device-id", deviceId)
                        .get()
                        .build();

                Response response = client.newCall(request).execute();

                // Recorded before parsing so the catch can tell whether a 200 arrived, and so a
                // 401 or 403 whose body fails to parse still reaches onExpired.
                responseCode = response.code();

                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject responseJson = new JSONObject(result);

                    // getString throws when "data" is absent, which sends control to the catch.
                    if (!TextUtils.isEmpty(responseJson.getString("data"))) {
                        JSONObject memberJson = new JSONObject(kmsManager.decrypt(responseJson.getString("data")));

                        // Profile fields come from the server, while um2, cookie and the udn
                        // fields are carried over from the existing local row; bind_type uses
                        // optInt, so a missing value becomes 0.
                        mUser = new MemberUser(memberJson.getString("id"), memberJson.getString("source_id"), memberJson.getInt("type"),
                                stringOrNull(memberJson.getString("account")), stringOrNull(memberJson.getString("nickname")), stringOrNull(memberJson.getString("avatar")),
                                currentIdToken, tokenExpiredTimeStamp, stringOrNull(memberJson.getString("email")),
                                stringOrNull(memberJson.getString("sns_account")), memberJson.getInt("points"), user.getUm2(), user.getCookie(), user.getUdnAccount(), user.getUdnEmail(), user.getUdnTapFrom(), Integer.valueOf(memberJson.optInt("bind_type")));
                        database.userDao().updateUser(mUser);
                    }

                } else { //空回應：只更新 token 與到期時間
                    database.userDao().updateIdToken(uId, currentIdToken);
                    database.userDao().updateTokenTimeStamp(uId, tokenExpiredTimeStamp);
                }


                // Any status whose body parsed returns here; for example a 403 with valid data
                // still updates the row and then yields onExpired.
                return response.code();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A 200 whose body could not be parsed or decrypted becomes 400, so the listener gets
            // onFailed instead of onSuccess with a null user.
            if (responseCode == 200) {
                responseCode = 400;
            }
        }

        // Holds the last received status, or 400 if none arrived or a 200 body could not be read.
        return responseCode;
    }


    @Override
    protected void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);

        // 401 and 403 both lead to onExpired; every other status, including 200 with a null token,
        // leads to onFailed.
        if (responseCode == 200 && currentIdToken != null) {
            refreshCompleteListener.onSuccess(currentIdToken, mUser);
        } else if (responseCode == 403) {
            refreshCompleteListener.onExpired();
        } else if (responseCode == 401){
            refreshCompleteListener.onExpired();
        } else {
            refreshCompleteListener.onFailed();
        }
    }


}
