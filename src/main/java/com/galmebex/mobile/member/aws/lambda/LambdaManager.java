/*
 * Calls the Lambda functions in LambdaInterface with Cognito credentials and shapes their replies
 * for callers. The two token methods pick the test or master function from an environment string
 * and return the raw token, or null when it is empty. subscriptionAction encrypts the purchase
 * details with AwsKmsCipher and sends them with the Google receipt. It then turns the reply, its
 * decrypted payload or a Lambda error into a SubscriptionResult. Each proxy call is a blocking
 * network request.
 */
package com.galmebex.mobile.member.aws.lambda;

import app.auth.AwsKmsCipher;

import payment.result.SubscriptionResult;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.aws.lambda.request.VerificationRequestClass;

import org.json.JSONException;
import org.json.JSONObject;

public class LambdaManager {
    private final LambdaInterface mInterface;
    private final Context mContext;

    /**
     * Builds the credentials provider from the identity pool id in resources and a proxy for
     * LambdaInterface, both in AP_NORTHEAST_1. The proxy is kept for every later call.
     */
    public LambdaManager(Context context) {
        mContext = context;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context,
                context.getString(R.string.aws_identity_id),
                Regions.AP_NORTHEAST_1
        );
        LambdaInvokerFactory factory = LambdaInvokerFactory
                .builder()
                .credentialsProvider(credentialsProvider)
                .region(Regions.AP_NORTHEAST_1)
                .context(context)
                .build();
        mInterface = factory.build(LambdaInterface.class);

    }

    /**
     * Only the exact string "Bundle_API_Test" selects the test alias; any other value uses master.
     */
    public String udnCustomToken(String envString, RequestClass requestClass) {
        String result;
        if (envString.equals("Bundle_API_Test")) {
            result = mInterface.loginAdminVerifyTest(requestClass);
        } else {
            result = mInterface.loginAdminVerifyDev(requestClass);
        }
        // An empty reply becomes null, so callers test for one case only.
        if (result != null && !result.isEmpty()) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Uses the same routing and null rule as udnCustomToken and calls the same two functions.
     */
    public String businessCustomToken(String envString, RequestClass requestClass) {
        String result;
        if (envString.equals("Bundle_API_Test")) {
            result = mInterface.loginAdminVerifyTest(requestClass);
        } else {
            result = mInterface.loginAdminVerifyDev(requestClass);
        }
        if (result != null && !result.isEmpty()) {
            return result;
        } else {
            return null;
        }
    }

    public SubscriptionResult subscriptionAction(String env, String googleReceipt, String transactionId,
                                                 String packageName, String uid, String reference, String subscriptionId, int itemId, int expireString, boolean isNewSubscript) throws JSONException {
        VerificationRequestClass requestClass;
        // The same cipher encrypts the request and later decrypts the success payload.
        AwsKmsCipher awsKmsCipher = new AwsKmsCipher(this.mContext, env, "Aws_Old_Identity_Id_Environment");
        JSONObject secretKey = new JSONObject();
        secretKey.put("transactionId", transactionId);
        secretKey.put("serialId", packageName);
        secretKey.put("paymentType", "2");
        secretKey.put("customerUid", uid);
        secretKey.put("appId", reference);
        secretKey.put("subscriptionId", subscriptionId);
        secretKey.put("earSubscriptionProductId", itemId);
        secretKey.put("platformType", 2);
        // The whole JSON text is encrypted as one string. paymentType is stored as the string "2",
        // while platformType is stored as the number 2.
        secretKey.put("memberValid", isNewSubscript);

        JSONObject responseJson;
        try {
            requestClass = new VerificationRequestClass(awsKmsCipher.encrypt(secretKey.toString()), googleReceipt);
            String responseString;
            // An expireString of 1 calls the master function; any other value, such as 0, calls
            // the test function.
            if (expireString != 1) {
                responseString = mInterface.subscriptionActionTest(requestClass);
            } else {
                responseString = mInterface.subscriptionAction(requestClass);
            }
            responseJson = new JSONObject(responseString);
            // Only infoCode 7000 carries an encrypted payload with the customer fields. Any other
            // code gives a result with just result, description and info code. A reply with no
            // infoCode makes the else branch throw JSONException to the caller.
            if (responseJson.has("infoCode") && responseJson.getInt("infoCode") == 7000) {
                // success get uid
                JSONObject securityJson = new JSONObject(awsKmsCipher.decrypt(responseJson.getString("payload")));

                return new SubscriptionResult(responseJson.getString("result"),
                        responseJson.getString("description"),
                        securityJson.getString("customerUid"),
                        securityJson.getString("customerSubscriptionPropertiesUid"),
                        securityJson.getString("getPropertiesId"),
                        securityJson.getInt("areasId"),
                        responseJson.getInt("infoCode"));
            } else {
                return new SubscriptionResult(responseJson.getString("result"),
                        responseJson.getString("description"),
                        responseJson.getInt("infoCode"));
            }
        } catch (LambdaFunctionException lfe) {
            lfe.printStackTrace();
            // Lambda errors come back as JSON details, and their errorMessage may itself be JSON
            // with result, description and infoCode.
            responseJson = new JSONObject(lfe.getDetails());
            try {
                JSONObject securityJson = new JSONObject(responseJson.getString("errorMessage"));
                return new SubscriptionResult(securityJson.getString("result"),
                        securityJson.getString("description"),
                        securityJson.getInt("infoCode"));
            } catch (JSONException je) {
                je.printStackTrace();
                // When errorMessage is plain text, such as "Task timed out", it becomes the
                // description, with status PURCHASE_STATUS_CODE_FAILED and code 2002.
                return new SubscriptionResult("PURCHASE_STATUS_CODE_FAILED",
                        responseJson.getString("errorMessage"),
                        2002);
            }
        }
    }
}
