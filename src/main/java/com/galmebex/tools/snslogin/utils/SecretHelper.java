/*
 * Encrypts and decrypts strings with an AES key that is stored wrapped by an RSA key pair in the
 * Android keystore. On construction, when the keystore has no entry for the alias, it creates the
 * RSA pair, draws a random AES key and IV, wraps the AES key with the RSA public key and saves
 * both in private shared preferences. Each encrypt or decrypt call unwraps the AES key with the
 * RSA private key and uses the stored IV. A separate preference flag records whether stored data
 * has been encrypted yet.
 */
package com.galmebex.tools.snslogin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * ================================================
 * Description: 用來加密儲存資料，與解開
 * ================================================
 */
public class SecretHelper {
    private SharedPreferences prefs;
    private final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS = "econdailyplus";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    /**
     * Loaded once in the constructor and used by the RSA wrap and unwrap methods.
     */
    private KeyStore keyStore;

    public SecretHelper(Context mContext) {
        try {
            prefs = mContext.getSharedPreferences(
                    "currentSecret", Context.MODE_PRIVATE);

            //To setup and get the KeyStore
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // The Android keystore is loaded with a null parameter, and this must happen before
            // any alias lookup.
            keyStore.load(null);

            // Key material is generated only when the alias is missing, so an existing AES key and
            // IV carry over across instances and restarts.
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {

                // Writing null removes any IV left from an earlier key before a new one is stored.
                prefs.edit().putString("keyIV", null).apply();
                genKeyStoreKey(mContext);

                // This must come after the RSA pair is generated, because the AES key is wrapped
                // with that pair's public key.
                genAESKey();
            }
        } catch (Exception e) {
            Log.e("KeyStore初始化錯誤: ", Log.getStackTraceString(e));
        }
    }

    // 是否已加密過
    public boolean isEncryptUm2() {
        // This returns false until setEncryptUm2 has been called.
        return prefs.getBoolean("isAddSecret", false);
    }

    public void setEncryptUm2() {
        prefs.edit().putBoolean("isAddSecret", true).apply();
    }

    // 解密
    public String decrypt(String toDecrypt) {
        // Any failure, including a missing or unreadable wrapped key, is logged and yields an
        // empty string instead of an exception.
        String clearText = "";
        try {
            clearText = decryptAES(toDecrypt);
        } catch (Exception e) {
            Log.e("AES解密錯誤: ", Log.getStackTraceString(e));
        }
        return clearText;
    }

    // 加密
    public String encrypt(String toEncrypt) {
        String encryptedText = "";
        try {
            encryptedText = encryptAES(toEncrypt);
        } catch (Exception e) {
            Log.e("AES加密錯誤: ", Log.getStackTraceString(e));
        }
        return encryptedText;
    }

    // AES 解密
    private String decryptAES(String toDecrypt) throws Exception {
        // Expects the Base64 text produced by encrypt. GCM checks its authentication tag in
        // doFinal, so altered input throws and decrypt returns an empty string.
        byte[] encrypted = Base64.decode(toDecrypt.getBytes(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        return new String(cipher.doFinal(encrypted));
    }

    // RSA 解密
    private byte[] decryptRSA(String toDecrypt) throws Exception {
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEYSTORE_ALIAS, null);
        Cipher outCipher = Cipher.getInstance(RSA_MODE);
        outCipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Unwraps the Base64 value stored under keyAES.
        return outCipher.doFinal(Base64.decode(toDecrypt, Base64.DEFAULT));
    }

    // AES 加密
    private String encryptAES(String toEncrypt) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        // Uses the platform default charset; decryptAES rebuilds the string the same way.
        byte[] encrypted = cipher.doFinal(toEncrypt.getBytes());
        // Base64.DEFAULT output contains line breaks, so they are stripped to give a single-line
        // value.
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
                .replaceAll("\r\n", "")
                .replaceAll("\r", "")
                .replaceAll("\n", "");
    }

    // RSA 加密
    private String encryptRSA(byte[] toEncrypt) {
        String encryptedText = "";
        try {

            // The public key is read from the certificate the keystore created with the key pair.
            PublicKey publicKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();

            Cipher inCipher = Cipher.getInstance(RSA_MODE);
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // On failure the result stays empty, and genAESKey checks for that.
            encryptedText = Base64.encodeToString(inCipher.doFinal(toEncrypt), Base64.DEFAULT);

        } catch (Exception e) {
            Log.e("RSA加密錯誤: ", Log.getStackTraceString(e));
        }
        return encryptedText;
    }

    // 產生AES的 key
    private void genAESKey() {

        // 16 random bytes give a 128-bit AES key.
        byte[] aesKey = new byte[16];

        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(aesKey);
        // 12 bytes is the standard nonce length for GCM.
        byte[] iv = secureRandom.generateSeed(12);

        String keyIV = Base64.encodeToString(iv, Base64.DEFAULT);
        prefs.edit().putString("keyIV", keyIV).apply();

        String keyAES = encryptRSA(aesKey);

        // If wrapping failed, no key is stored, so later encrypt and decrypt calls fail and return
        // empty strings.
        if (!"".equals(keyAES)) {
            prefs.edit().putString("keyAES", keyAES).apply();
        }
    }

    // 產生keyStore的key
    private void genKeyStoreKey(Context mContext) {
        generateRSAKeyAboveApi23();
    }

    // 產生RSA key < api 23
    private void generateRSAKeyBelowApi23(Context mContext) {
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The pair's self-signed certificate is valid from now for 30 years.
            end.add(Calendar.YEAR, 30);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext)
                    .setAlias(KEYSTORE_ALIAS)
                    .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);

            kpg.initialize(spec);
            kpg.generateKeyPair();
        } catch (Exception e) {
            Log.e("RSA公私鑰產生錯誤: ", Log.getStackTraceString(e));
        }
    }

    // 產生RSA key >= api23
    private void generateRSAKeyAboveApi23() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
            // The pair is limited to encryption and decryption with PKCS#1 padding, which matches
            // RSA_MODE.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            kpg.initialize(spec);
            kpg.generateKeyPair();
        } catch (Exception e) {
            Log.e("RSA公私鑰產生錯誤: ", Log.getStackTraceString(e));
        }
    }

    // 取得AES的 key
    private SecretKeySpec getAESKey() throws Exception {
        // Unwraps the stored key on every call; if the entry is missing, decryptRSA throws.
        byte[] keyAES = decryptRSA(prefs.getString("keyAES", ""));
        return new SecretKeySpec(keyAES, AES_MODE);
    }

    // 取得IV
    private byte[] getIV() {
        String keyIV = prefs.getString("keyIV", "");
        // Decodes the Base64 IV that genAESKey saved.
        return Base64.decode(keyIV, Base64.DEFAULT);
    }
}
