/*
 * Pins down two ApiResponseUtility rules with plain inputs: how JSON arrays become string
 * collections, and which responses count as successful.
 */
package com.moengage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.moengage.core.rest.ApiResponse;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseUtilityTest {

    @Test
    public void arraysDropEmptyStringsAndNullGivesNull() {
        // The list keeps order and duplicates but drops the empty string, giving a, b, a. The set
        // from the same array is {a, b}. A null array gives null, not an empty collection.
        JSONArray array = new JSONArray(Arrays.asList("a", "", "b", "a"));
        assertEquals(Arrays.asList("a", "b", "a"), ApiResponseUtility.jsonArrayToStringList(array));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), ApiResponseUtility.jsonArrayToStringSet(array));
        assertNull(ApiResponseUtility.jsonArrayToStringList(null));
        assertNull(ApiResponseUtility.jsonArrayToStringSet(null));
    }

    @Test
    public void onlyAnExact200IsSuccessful() {
        assertTrue(ApiResponseUtility.isSuccessful(new ApiResponse(200, "{}")));
        // 204 fails even though it is a 2xx code, and a null response gives false instead of
        // throwing.
        assertFalse(ApiResponseUtility.isSuccessful(new ApiResponse(204, null)));
        assertFalse(ApiResponseUtility.isSuccessful(null));
    }
}
