/*
 * Background task that asks a business Lambda endpoint for a user credential. doInBackground
 * builds a JSON request from the IDs, account and login parameter given to the constructor,
 * encrypts it with an AwsKmsCipher, sends the ciphertext through LambdaManager and decrypts the
 * reply. onPostExecute then reports the decrypted string or a failure to the listener set with
 * setCredentialListener. Only SourceType.LIBRARY builds a request; any other type returns null and
 * is reported as failed.
 */
package com.galmebex.mobile.member.task;

import app.auth.AwsKmsCipher;
import app.auth.SourceType;

import android.content.Context;
import android.os.AsyncTask;

import com.galmebex.mobile.member.aws.lambda.LambdaManager;
import com.galmebex.mobile.member.aws.lambda.RequestClass;

import org.json.JSONObject;

public class BusinessCredentialTask extends AsyncTask<Void, Void, String> {
    private final String api_environment;
    private final String businessClientCid;
    private final String libraryAccount;
    private final String userId;
    private final SourceType type;
    private final String loginParam;
    private final LambdaManager lambdaManager;
    private final AwsKmsCipher kmsManager;
    private final String businessClientId;
    private final String libraryId;
    /**
     * Not final: set it before execute, because onPostExecute reads it on the main thread and
     * drops the result when it is null.
     */
    private onCredentialListener mCredentialListener;

    public BusinessCredentialTask(Context context, String api_environment, String businessClientId, String businessClientCid, String libraryId, String libraryAccount, String userId, SourceType sourceType, String loginParam) {
        this.api_environment = api_environment;
        this.businessClientId = businessClientId;
        this.businessClientCid = businessClientCid;
        this.libraryId = libraryId;

        this.libraryAccount = libraryAccount;
        this.userId = userId;
        this.type = sourceType;

        this.loginParam = loginParam;

        lambdaManager = new LambdaManager(context);

        // One cipher both encrypts the request and decrypts the reply, under the API environment
        // given.
        kmsManager = new AwsKmsCipher(context, api_environment, "Aws_Old_Identity_Id_Environment");
    }

    public void setCredentialListener(onCredentialListener credentialListener) {
        mCredentialListener = credentialListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (type == SourceType.LIBRARY) {
                // Keys sent: client_id, uid (the library ID), account, deviceId (the userId
                // argument), token (loginParam) and the fixed type library.
                JSONObject jSONParam = new JSONObject();
                jSONParam.put("client_id", businessClientId);
                jSONParam.put("uid", libraryId);
                jSONParam.put("account", libraryAccount);
                jSONParam.put("deviceId", userId);
                jSONParam.put("token", loginParam);
                jSONParam.put("type", "library");

                // get the encrypted parameter of business lambda api
                String encrypted = kmsManager.encrypt(jSONParam.toString());

                // A null from encrypt skips the call and ends in null, which onPostExecute reports
                // through onCredentialFailed.
                if (encrypted != null) {
                    // set Lambda input param
                    RequestClass requestClass = new RequestClass(encrypted);

                    String cipher = lambdaManager.businessCustomToken(api_environment, requestClass);

                    // If the Lambda call or decrypt throws, the catch below prints it and the
                    // method returns null as well.
                    return kmsManager.decrypt(cipher);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mCredentialListener != null) {
            // Success hands back the environment, both client IDs and userId as deviceId, so the
            // listener can continue without keeping its own copies.
            if (result != null) {
                mCredentialListener.onCredentialSuccess(api_environment, businessClientId, businessClientCid, userId, result, type);
            } else {
                mCredentialListener.onCredentialFailed(type);
            }
        }
    }

    public interface onCredentialListener {
        void onCredentialSuccess(String api_environment, String businessClientId, String businessClientCid, String deviceId, String userCredential, SourceType sourceType);

        void onCredentialFailed(SourceType sourceType);
    }
}
