package com.galmebex.jinfm.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the member's properties JSON for the local cache (PropertiesCache.json) and reads it
 * back. The cache holds the text Base64-encoded, so it is not stored as plain JSON.
 */
public class PropertiesReader {
    private final Context context;

    public PropertiesReader(Context context) {
        this.context = context;
    }

    public String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Gives "" for empty input and null when the text is not valid Base64.
     */
    public String read(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
