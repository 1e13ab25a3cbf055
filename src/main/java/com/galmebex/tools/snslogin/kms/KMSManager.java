/*
 * Builds one KMS client, authenticated through a Cognito identity pool, together with a fixed key
 * id, and offers blocking and asynchronous encrypt/decrypt on top of it. The blocking methods call
 * KMS on the caller's thread and let exceptions propagate. Each asynchronous method wraps the
 * shared client, the key and a listener in a new KMSCipherTask on the thread pool. The
 * one-argument async overloads capture the listener stored by setEventListener at the moment the
 * task is built, so it must be set before they are called.
 */
package com.galmebex.tools.snslogin.kms;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.EncryptRequest;

import java.nio.ByteBuffer;

public class KMSManager {

    /**
     * One client is shared by every blocking call and every task started here.
     */
    private AWSKMSClient kmsClient;
    private String kms_key_id;
    private EventListener eventListener;

    public KMSManager(Context context) {
        super();
        // A single region serves both the Cognito credentials and the KMS endpoint.
        Regions cognitoRegion = Regions.AP_NORTHEAST_1;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "<COGNITO_IDENTITY_POOL_ID>",
                cognitoRegion);
        kmsClient = new AWSKMSClient(credentialsProvider);
        kmsClient.setRegion(Region.getRegion(cognitoRegion));

        kms_key_id = "<KMS_KEY_ARN>";
    }

    public void decryptAsync(String encString)
    {
        KMSCipherTask task = new KMSCipherTask(kmsClient , kms_key_id , KMSCipherTask.CIPHER_TYPE_DECRYPT , encString , eventListener);
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of in AsyncTask's serial
        // default order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking: this makes a KMS network call on the calling thread, so call it off the main
     * thread. Base64 and KMS errors are thrown to the caller instead of becoming null.
     */
    public String decryptString(String encString)
    {
        ByteBuffer ciphertext = ByteBuffer.wrap(Base64.decode(encString, Base64.NO_PADDING));
        DecryptRequest req = new DecryptRequest()
                .withCiphertextBlob(ciphertext);
        ByteBuffer plainBuff = kmsClient.decrypt(req).getPlaintext();
        return new String(Base64.decode(Base64.encodeToString(plainBuff.array(), Base64.NO_PADDING), Base64.NO_WRAP));
    }

    /**
     * Returns null only when kmsClient is null. KMS failures throw. NO_WRAP keeps the padded
     * Base64 output on one line.
     */
    public String encryptString(String targetString)
    {
        String result = null;
        ByteBuffer plaintext = ByteBuffer.wrap(targetString.getBytes());
        EncryptRequest req = new EncryptRequest()
                .withKeyId(kms_key_id)
                .withPlaintext(plaintext);
        if (kmsClient != null) {
            ByteBuffer ciphertext = kmsClient.encrypt(req).getCiphertextBlob();
            result = Base64.encodeToString(ciphertext.array(), Base64.NO_WRAP);
        }
        return result;
    }

    public void encryptStringAsync(String plainText)
    {
        KMSCipherTask task = new KMSCipherTask(kmsClient , kms_key_id , KMSCipherTask.CIPHER_TYPE_ENCRYPT , plainText , eventListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Affects only tasks started after this call, because each task copies the listener when it is
     * constructed.
     */
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * This overload uses evl and ignores the listener stored by setEventListener.
     */
    public void decryptAsync(String encString , EventListener evl)
    {
        KMSCipherTask task = new KMSCipherTask(kmsClient , kms_key_id , KMSCipherTask.CIPHER_TYPE_DECRYPT , encString , evl);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the one-argument version, except that the given listener receives the result.
     */
    public void encryptStringAsync(String plainText , EventListener evl)
    {
        KMSCipherTask task = new KMSCipherTask(kmsClient , kms_key_id , KMSCipherTask.CIPHER_TYPE_ENCRYPT , plainText , evl);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
