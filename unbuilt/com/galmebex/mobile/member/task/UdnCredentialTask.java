/*
 * Exchanges an email and password for a custom token off the main thread. The credentials are
 * packed as JSON with the keys email and pwd, encrypted by KMSManager, and sent through
 * LambdaManager's udnCustomToken, and the reply is decrypted into the token. Any exception in that
 * chain leaves the result null, and onPostExecute then calls onUdnCredentialFailed; otherwise it
 * calls onUdnCredentialSuccess with the token. The listener is read only in onPostExecute, so if
 * none is set by then the result is dropped.
 */
package com.galmebex.mobile.member.task;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.mobile.member.aws.kms.KMSManager;
import com.galmebex.mobile.member.aws.lambda.LambdaManager;
import com.galmebex.mobile.member.aws.lambda.RequestClass;

import org.json.JSONObject;

public class UdnCredentialTask extends AsyncTask<Void, Void, String> {
    private LambdaManager lambdaManager;
    private KMSManager kmsManager;

    private String email, password;

    private onCredentialListener mCredentialListener;

    public interface onCredentialListener {
        void onUdnCredentialSuccess(String customToken);
        void onUdnCredentialFailed();
    }

    public void setCredentialListener(onCredentialListener listener) {
        mCredentialListener = listener;
    }

    /**
     * Both managers are built here on the calling thread from the given context, before the task
     * runs.
     */
    public UdnCredentialTask(Context context, String email, String password) {
        this.email = email;
        this.password = password;

        lambdaManager = new LambdaManager(context);
        kmsManager = new KMSManager(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String customToken = null;
        // Exception is caught rather than only RuntimeException because JSONObject.put declares
        // the checked JSONException.
        try {
            JSONObject object = new JSONObject();
            object.put("email", email);
            object.put("pwd", password);
            String encryptedCredential = kmsManager.encryptString(object.toString());

            RequestClass request = new RequestClass(encryptedCredential);
            String encryptedToken = lambdaManager.udnCustomToken(request);

            // If the Lambda call or decryption fails, the exception skips this assignment, so
            // customToken stays null.
            customToken = kmsManager.decryptString(encryptedToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customToken;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mCredentialListener != null) {
            if (s != null) {
                mCredentialListener.onUdnCredentialSuccess(s);
            } else {
                mCredentialListener.onUdnCredentialFailed();
            }
        }
    }
}
