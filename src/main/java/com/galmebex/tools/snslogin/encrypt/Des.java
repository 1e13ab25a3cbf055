/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using one fixed key and
 * initialization vector shared by both methods. The ciphertext travels as Base64 text without
 * padding characters, and each call builds a fresh Cipher, so calls share no state beyond these
 * constants.
 */
package com.galmebex.tools.snslogin.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密
 */
public class Des {

    /**
     * Every encode and decode uses this same array, so decode can only recover text that was
     * encrypted with it.
     */
    private static byte[] iv = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };// 向量
    private static final String secretKey = "CHANGEME";
    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }
    /**
     * 解密
     * @param data 解密資料
     * @return 解密後的資料
     * @throws Exception
     */
    public static String decode(String data) throws Exception {
        // 设置向量
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // 产生SecretKeySpec物件
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        // DES加解密
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        // The Base64 flag matches the one in encode. doFinal removes the PKCS5 padding and throws
        // if the decoded length is not a multiple of the 8-byte DES block or the padding does not
        // check out.
        byte[] encryptedData = cipher.doFinal(Base64.decode(data, Base64.NO_PADDING));
        return new String(encryptedData);
    }

    /**
     * 加密
     * @param data 加密資料
     * @return 加密後的資料
     * @throws Exception
     */
    public static String encode(String data) throws Exception {
        // 设置向量
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // 产生SecretKeySpec物件
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        // DES加解密
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encryptedData = cipher.doFinal(data.getBytes());
        // For example, a 5-byte input pads to one 8-byte block, which Base64 turns into 11
        // characters because the trailing '=' is dropped.
        return Base64.encodeToString(encryptedData, Base64.NO_PADDING);
    }

}
