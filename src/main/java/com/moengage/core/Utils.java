package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.moengage.core.config.SdkConfig;
import com.moengage.core.model.AttributeData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class Utils {
    static final String PREF_UNIQUE_ID = "user_attribute_unique_id";

    /**
     * Reads a one-key payload {name: value}; any other payload gives null. The type is named
     * after the kind of the JSON value (String, Integer, Double, Boolean, JSONObject, ...).
     */
    public static AttributeData parseAttribute(JSONObject payload) {
        // An empty payload or one with two or more keys gives null.
        if (payload == null || payload.length() != 1) return null;
        String name = payload.keys().next();
        Object value = payload.opt(name);
        // Example: {"age": 30} gives name "age", value "30", type "Integer".
        return new AttributeData(name, String.valueOf(value), value.getClass().getSimpleName(),
                getCurrentTime());
    }

    /**
     * The form the attribute cache keeps a value in: its SHA-256 digest in hex, so that no raw
     * value is stored and equal values stay equal.
     */
    public static String convertValue(String value) throws NoSuchAlgorithmException {
        // SHA-256 gives 32 bytes, so the result is always 64 hex characters.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero, so 0x0a becomes "0a"; a negative byte prints as its
            // unsigned two digits, -1 as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String getStoredUniqueId(Context context) {
        return getSharedPreferences(context).getString(PREF_UNIQUE_ID, null);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The account id of the SdkConfig that the app handed in, null while none is set.
     */
    public static String getAppId(Context context) {
        SdkConfig config = CoreSettings.getInstance().getConfig();
        return config == null ? null : config.getAccountId();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The SDK's shared preferences.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE: the file is readable only by this app.
        return context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE);
    }
}
