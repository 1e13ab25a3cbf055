/*
 * Runs one AWS KMS encrypt or decrypt call on a background thread and reports the resulting string
 * to an EventListener on the main thread. The constructor fixes the client, key id, operation and
 * input. doInBackground picks the branch by cipherType and turns any exception into null.
 * onPostExecute then sends a non-null result to the callback for that operation, and sends null to
 * onEventFailed.
 */
package com.galmebex.tools.snslogin.kms;

import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.EncryptRequest;

import java.nio.ByteBuffer;

public class KMSCipherTask extends AsyncTask<Void,Void,String> {

    /**
     * Values for cipherType. With any other value, neither case in doInBackground matches, result
     * stays null, and the listener gets onEventFailed.
     */
    public static final int CIPHER_TYPE_ENCRYPT = 0;
    public static final int CIPHER_TYPE_DECRYPT = 1;

    private AWSKMSClient kmsClient;
    private String kmsKeyId;
    private int cipherType;
    private String targetString;
    private EventListener eventListener;

    public KMSCipherTask(AWSKMSClient client, String kmsKeyId , int cipherType , String targetString , EventListener listener)
    {
        this.kmsClient = client;
        this.kmsKeyId = kmsKeyId;
        this.cipherType = cipherType;
        this.targetString = targetString;
        this.eventListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {

        String result = null;

        try {
        // An unmatched cipherType leaves result null, which onPostExecute reports as a failure.
        switch (cipherType)
        {
            case CIPHER_TYPE_ENCRYPT:
                // getBytes() encodes with the platform default charset, so the text decrypted
                // later is read back with that same charset.
                ByteBuffer plaintext = ByteBuffer.wrap(targetString.getBytes());
                EncryptRequest req = new EncryptRequest()
                        .withKeyId(kmsKeyId)
                        .withPlaintext(plaintext);
                ByteBuffer ciphertext = kmsClient.encrypt(req).getCiphertextBlob();
                // Without NO_WRAP, the encoder adds a line break every 76 output characters.
                // NO_PADDING drops the trailing '=': 5 bytes give 7 characters instead of 8. The
                // decrypt branch decodes with the same flag.
                result = Base64.encodeToString(ciphertext.array(), Base64.NO_PADDING);
                break;
            case CIPHER_TYPE_DECRYPT:
                // No key id is sent for decryption, because KMS reads the key reference from the
                // ciphertext blob itself.
                ByteBuffer ciphertextBlob = ByteBuffer.wrap(Base64.decode(targetString, Base64.NO_PADDING));
                DecryptRequest decryptReq = new DecryptRequest()
                        .withCiphertextBlob(ciphertextBlob);
                ByteBuffer plainBuff = kmsClient.decrypt(decryptReq).getPlaintext();
                result = new String(Base64.decode(Base64.encodeToString(plainBuff.array(), Base64.NO_PADDING), Base64.NO_PADDING));
                break;
        }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // This runs on the main thread, so listener callbacks may touch UI.
        super.onPostExecute(s);

        if(s != null)
        {
            switch (cipherType)
            {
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

        }
        else
        {
            eventListener.onEventFailed();
        }
    }
}
