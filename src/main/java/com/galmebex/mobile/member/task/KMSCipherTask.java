/*
 * Runs one AWS KMS encrypt or decrypt call off the main thread and reports the outcome to an
 * EventListener on the main thread. The constructor fixes the client, key id, operation and input.
 * doInBackground chooses the operation by cipherType and returns a string, or null on a
 * RuntimeException or an unknown type. onPostExecute turns null into onEventFailed and otherwise
 * calls the finished callback that matches the type. Encryption returns unpadded Base64 of the
 * ciphertext blob, and decryption expects input in that same form.
 */
package com.galmebex.mobile.member.task;

import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.EncryptRequest;
import com.galmebex.mobile.member.aws.kms.EventListener;

import java.nio.ByteBuffer;

public class KMSCipherTask extends AsyncTask<Void, Void, String> {

    public static final int CIPHER_TYPE_ENCRYPT = 0;
    public static final int CIPHER_TYPE_DECRYPT = 1;

    private AWSKMSClient kmsClient;
    private String kmsKeyId;
    private String targetString;
    private int cipherType;
    private EventListener eventListener;

    public KMSCipherTask(AWSKMSClient kmsClient, String kmsKeyId, int cipherType, String targetString, EventListener eventListener) {
        this.kmsClient = kmsClient;
        this.kmsKeyId = kmsKeyId;
        this.cipherType = cipherType;
        this.targetString = targetString;
        this.eventListener = eventListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            switch (cipherType) {
                case CIPHER_TYPE_ENCRYPT:
                    // getBytes with no argument uses the platform default charset, so encrypt and
                    // decrypt must run where that charset matches.
                    ByteBuffer plainText = ByteBuffer.wrap(targetString.getBytes());
                    EncryptRequest encryptRequest = new EncryptRequest()
                            .withKeyId(kmsKeyId)
                            .withPlaintext(plainText);

                    ByteBuffer cipherText = kmsClient.encrypt(encryptRequest).getCiphertextBlob();
                    // The blob is turned into text with Base64.NO_PADDING, which omits trailing
                    // '=' characters.
                    return Base64.encodeToString(cipherText.array(), Base64.NO_PADDING);

                case CIPHER_TYPE_DECRYPT:
                    // No key id is sent, because KMS identifies the key from metadata inside a
                    // symmetric ciphertext blob.
                    ByteBuffer ciphertext = ByteBuffer.wrap(Base64.decode(targetString, Base64.NO_PADDING));
                    DecryptRequest decryptRequest = new DecryptRequest().withCiphertextBlob(ciphertext);
                    ByteBuffer plainTextBuffer = kmsClient.decrypt(decryptRequest).getPlaintext();
                    // Encoding to Base64 and decoding it again gives back the same bytes, so the
                    // result is the plaintext read with the default charset.
                    String b64String = Base64.encodeToString(plainTextBuffer.array(), Base64.NO_PADDING);
                    return new String(Base64.decode(b64String,Base64.NO_PADDING));

                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s != null) {
            switch (cipherType) {
                case CIPHER_TYPE_ENCRYPT:
                    eventListener.onEncryptFinished(s);
                    break;

                case CIPHER_TYPE_DECRYPT:
                    eventListener.onDecryptFinished(s);
                    break;

                default:
                    eventListener.onEventFailed();
                    break;
            }
        } else {
            eventListener.onEventFailed();
        }
    }
}
