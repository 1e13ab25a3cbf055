/*
 * Wraps one AWS KMS client for encrypting and decrypting strings, either blocking on the calling
 * thread or through a KMSCipherTask run on AsyncTask's shared thread pool. The constructor builds
 * the client from Cognito credentials and reads the key id from string resources, and every later
 * call reuses both. Asynchronous calls report through an EventListener, given per call or stored
 * earlier by setEventListener. The blocking calls return the Base64 ciphertext or the plain text
 * directly.
 */
package com.galmebex.mobile.member.aws.kms;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.DecryptResult;
import com.amazonaws.services.kms.model.EncryptRequest;
import com.amazonaws.services.kms.model.EncryptResult;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.task.KMSCipherTask;

import java.nio.ByteBuffer;

public class KMSManager {
    private AWSKMSClient kmsClient = null;
    private String kms_key_id = null;
    private EventListener eventListener = null;

    /**
     * The credentials provider and the client are both fixed to the AP_NORTHEAST_1 region; the
     * identity value and the key id are read from string resources only here.
     */
    public KMSManager(Context context) {
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(context, context.getString(R.string.aws_identity_id), Regions.AP_NORTHEAST_1);
        kmsClient = new AWSKMSClient(provider);
        kmsClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        kms_key_id = context.getString(R.string.aws_kms_key_id);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Uses the listener stored by setEventListener, which is null until that has been called; the
     * result arrives later through the listener, not as a return value.
     */
    public void encryptStringAsync(String plainText) {
        new KMSCipherTask(kmsClient, kms_key_id, KMSCipherTask.CIPHER_TYPE_ENCRYPT, plainText, eventListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void encryptStringAsync(String plainText, EventListener listener) {
        new KMSCipherTask(kmsClient, kms_key_id, KMSCipherTask.CIPHER_TYPE_ENCRYPT, plainText, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the request on the calling thread and blocks until KMS answers, so on Android it has
     * to run off the main thread. The text becomes bytes in the platform default charset, and the
     * ciphertext comes back as Base64 without line breaks.
     */
    public String encryptString(String plainText) {
        ByteBuffer plaintextBuffer = ByteBuffer.wrap(plainText.getBytes());
        EncryptRequest encRequest = new EncryptRequest().withKeyId(kms_key_id).withPlaintext(plaintextBuffer);
        EncryptResult encResult = kmsClient.encrypt(encRequest);
        return Base64.encodeToString(encResult.getCiphertextBlob().array(), Base64.NO_WRAP);
    }

    public void decryptAsync(String ciphertext) {
        new KMSCipherTask(kmsClient, kms_key_id, KMSCipherTask.CIPHER_TYPE_DECRYPT, ciphertext, eventListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void decryptAsync(String ciphertext, EventListener listener) {
        new KMSCipherTask(kmsClient, kms_key_id, KMSCipherTask.CIPHER_TYPE_DECRYPT, ciphertext, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * No key id is sent, because KMS identifies the key from the ciphertext blob itself. The input
     * is Base64-decoded first, and the plaintext bytes become a String in the platform default
     * charset.
     */
    public String decryptString(String ciphertext) {
        ByteBuffer ciphertextBuffer = ByteBuffer.wrap(Base64.decode(ciphertext, Base64.NO_PADDING));
        DecryptRequest decRequest = new DecryptRequest().withCiphertextBlob(ciphertextBuffer);
        DecryptResult decResult = kmsClient.decrypt(decRequest);
        ByteBuffer plaintextBuffer = decResult.getPlaintext();
        return new String(Base64.decode(Base64.encodeToString(plaintextBuffer.array(), Base64.NO_PADDING), Base64.NO_WRAP));
    }
}
