/*
 * Reads the account id from a JWT by Base64 URL-safe decoding its middle payload segment and
 * parsing the result as JSON.
 */
package com.galmebex.mobile.member.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JwtUtil {

    public static String decodeJwtAndGetAccount(String jwt) throws Exception {
        String[] jwtArr = jwt.split("\\.");
        // Index 1 is the payload, so input without a dot throws here.
        JSONObject payloadJson = new JSONObject(getJson(jwtArr[1]));

        return payloadJson.getString("id");
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
