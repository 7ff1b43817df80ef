/*
 * Static helpers that turn a JSON array into a list or set of its non-empty strings, and decide
 * whether an API response counts as a success. Null input gives null or false instead of an
 * exception.
 */
package com.moengage.core;

import android.text.TextUtils;

import com.moengage.core.rest.ApiResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ApiResponseUtility {
    public static List<String> jsonArrayToStringList(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        try {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String val = jsonArray.getString(i);
                // Empty strings are skipped, so the list can be shorter than the array. Any
                // exception while reading is logged and null is returned, not a partial list.
                if (!TextUtils.isEmpty(val)) list.add(val);
            }
            return list;
        } catch (Exception e) {
            Logger.error("ApiResponseUtility jsonArrayToStringList() : Exception ", e);
        }
        return null;
    }

    public static Set<String> jsonArrayToStringSet(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        try {
            // The array length is only a capacity hint. Duplicates collapse, so an array of "a",
            // "a" and "" yields a set of one element.
            Set<String> set = new HashSet<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!TextUtils.isEmpty(jsonArray.getString(i))) {
                    set.add(jsonArray.getString(i));
                }
            }
            return set;
        } catch (Exception e) {
            Logger.warn("ApiResponseUtility jsonArrayToStringSet() : Exception: ", e);
        }
        return null;
    }

    public static boolean isSuccessful(ApiResponse apiResponse) {
        if (apiResponse == null) return false;
        // Only exactly 200 counts as success; 201 or 204 return false.
        return apiResponse.responseCode == HttpURLConnection.HTTP_OK;
    }
}
