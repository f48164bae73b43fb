// Stand-in for the EldeNo payment SDK (com.eldeno.eldeno_sdk), which no registry serves. Written from
// its callers (payment/ui/fragments/TransactionResultFragment.java).
package com.eldeno.eldeno_sdk.utils;

import org.json.JSONObject;

public class JsonParser {
    /** The value of key as text; "" when the object is null or has no such key (or it is JSON null). */
    public static String getString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
