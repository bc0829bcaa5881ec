/*
 * Holds the REST API base URL and a debug helper that logs a server response with its request
 * parameters, masking password-like fields.
 */
package com.belnobex.egygamer.server;

import android.util.Log;

import java.util.HashMap;

public class Constants {
   
    private static final String apiUrl = "https://www.store.example/RestAPI/";


    public static void logResponse(String actionType, String response, HashMap<String, String> params) {
        // Every comma, including commas inside string values, is followed by a newline and tab:
        // {"a":1,"b":2} logs as three lines.
        String jsonString = response.replaceAll(",", ",\n\t");
        String TAG = "ServerLog " + actionType;
        String paramString = actionType + " ";
        Object[] keys = params.keySet().toArray();
        for (Object key : keys) {
            String value = params.get(key + "");
            // Keep passwords out of the log
            String lowerKey = ("" + key).toLowerCase();
            // The key match ignores case, so "password" and "newpassword" are masked, and
            // "confirm" is masked by exact name.
            if (lowerKey.contains("password") || lowerKey.equals("confirm")) {
                value = "***";
            }
            paramString += " " + key + ":" + value;
        }
        paramString += "\n" + jsonString + "\n__________________________________________________________________________________________\n";
        Log.d(TAG, paramString);
    }


    public static String getApiUrl() {
        return apiUrl;
    }
   
    
}
