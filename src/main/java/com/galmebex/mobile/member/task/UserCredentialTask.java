/*
 * Exchanges an ID token for member credentials on a background thread. It encrypts the token,
 * POSTs an empty form to the test or production credentials endpoint with device id, model and
 * name headers, and decrypts the response's "data" into a MemberUser. Only 200 and 403 bodies are
 * parsed. onPostExecute combines the recorded responseCode with whether a user was built to choose
 * one of the five listener callbacks.
 */
package com.galmebex.mobile.member.task;

import app.auth.AwsKmsCipher;

import app.member.MemberUser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UserCredentialTask extends AsyncTask<Void, Void, MemberUser> {

    public interface onCredentialListener {
        void onSuccess(MemberUser memberUser);
        void onMemberNotExistFailed(int code);
        void onDeviceLimitFailed(int code, MemberUser memberUser);
        void onMemberNotInUdnSystemFailed(int code);
        void onFailed(int code);
    }

    private final String idToken;
    private final String api_environment;
    private final Long tokenExpiredTimeStamp;
    private final String email;
    private final String deviceId;
    private final String deviceModel;
    private String deviceName;
    private final AwsKmsCipher kmsManager;
    /**
     * -1 marks that no response arrived; in that case onFailed receives -1.
     */
    private int responseCode = -1;
    private onCredentialListener mCredentialListener;

    private String stringOrNull(Object value) {
        if (value instanceof String && !value.equals("null")) {
            return (String) value;
        }

        return null;
    }


    public UserCredentialTask(Context context, String api_environment, String idToken, Long tokenExpiredTimeStamp, String email, String deviceId, String deviceModel) {
        this.idToken = idToken;
        this.api_environment = api_environment;
        this.tokenExpiredTimeStamp = tokenExpiredTimeStamp;
        this.email = email;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        // Build.DEVICE is the fallback; on API 25 and later with a context, the user-visible
        // device name setting replaces it, and that setting can be null.
        this.deviceName = Build.DEVICE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
            this.deviceName = Settings.Global.getString(context.getContentResolver(),
                    Settings.Global.DEVICE_NAME);
        }
        // Unlike IdTokenRefreshTask, this passes api_environment to the cipher.
        this.kmsManager = new AwsKmsCipher(context, api_environment, "Aws_Old_Identity_Id_Environment");
    }

    public void setCredentialListener(UserCredentialTask.onCredentialListener listener) {
        mCredentialListener = listener;
    }

    @Override
    protected MemberUser doInBackground(Void... voids) {
        MemberUser user = null;
        OkHttpClient client = new OkHttpClient();
        // The encrypted token goes in the Authorization header and is also stored in the resulting
        // MemberUser.
        String encryptIdToken = kmsManager.encrypt(idToken);

        // Empty form, used only to send the request as a POST.
        FormBody formBody = new FormBody.Builder()
                .build();

        String url = "Bundle_API_Test".equals(api_environment) ? "https://test.member.example/ear/public/api/mobile/v1/credentials" : "https://prod.member.example/ear/public/api/mobile/v1/credentials";
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("Authorization", "Bearer " + encryptIdToken)
                .addHeader("Device-id", deviceId)
                .addHeader("Device-Model", deviceModel);

        if (deviceName != null) {
            try {
                // URL-encoded so spaces and non-ASCII names fit in a header; for example "My
                // Phone" becomes "My+Phone". If encoding fails the header is left out and the
                // request still goes out.
                builder.addHeader("Device-Name", URLEncoder.encode(deviceName, "UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Request request = builder
                .post(formBody)
                .build();

        try {
            Response response =  client.newCall(request).execute();

            responseCode = response.code();
            // The 403 body is parsed as well, so onDeviceLimitFailed can receive the member.
            if (responseCode == 200 || responseCode == 403) {
                String result = response.body().string();
                JSONObject responseJson = new JSONObject(result);
                JSONObject memberJson = new JSONObject(kmsManager.decrypt(responseJson.getString("data")));
                // opt returns null for missing keys, and stringOrNull keeps that null; type uses
                // getInt, so a missing type throws and leaves user null, and a 200 then ends in
                // onFailed(200).
                user = new MemberUser(memberJson.optString("id"), memberJson.optString("source_id"), memberJson.getInt("type"), stringOrNull(memberJson.opt("account")), stringOrNull(memberJson.opt("nickname")), stringOrNull(memberJson.opt("avatar")), encryptIdToken, tokenExpiredTimeStamp, stringOrNull(memberJson.opt("email")), stringOrNull(memberJson.opt("sns_account")), memberJson.optInt("points"), Integer.valueOf(memberJson.optInt("bind_type")));

                // Fills in the caller's email only when the server sent an empty string and the
                // caller's email is not empty; a null server email is kept.
                if (!email.isEmpty() && user.getEmail() != null && user.getEmail().isEmpty()) {
                    user.setEmail(email);
                }
            }
            response.close();

        } catch (Exception e ) {
            e.printStackTrace();
        }

        return user;
    }


    @Override
    protected void onPostExecute(MemberUser memberUser) {
        super.onPostExecute(memberUser);

        // Without a listener the result is dropped.
        if (mCredentialListener != null) {
            if (memberUser != null) {
                // A built user can only come from a 200 or a 403, and the 403 means the device
                // limit was reached.
                if (responseCode == 403) {
                    mCredentialListener.onDeviceLimitFailed(responseCode, memberUser);
                } else {
                    mCredentialListener.onSuccess(memberUser);
                }
            } else {
                // With no user, 401 leads to onMemberNotExistFailed and 417 to
                // onMemberNotInUdnSystemFailed; every other code, including -1 and an unparsable
                // 200, leads to onFailed.
                if (responseCode == 401) {
                    mCredentialListener.onMemberNotExistFailed(responseCode);
                } else if (responseCode == 417) {
                    mCredentialListener.onMemberNotInUdnSystemFailed(responseCode);
                } else {
                    mCredentialListener.onFailed(responseCode);
                }
            }
        }
    }
}
