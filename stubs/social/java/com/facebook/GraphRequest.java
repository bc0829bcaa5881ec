/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile request; it answers with the token's person on the main thread.
 */
public class GraphRequest {
    private static final String[] FIELDS = {"id", "name", "email", "first_name", "last_name"};
    private final AccessToken accessToken;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        final JSONObject jsonObject = new JSONObject();
        try {
            for (String field : FIELDS) {
                jsonObject.put(field, accessToken.person.getString(field));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(jsonObject));
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
