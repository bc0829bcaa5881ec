package com.belnobex.egygamer.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;

/**
 * The app's Application. It holds the one Volley queue that every server call uses. When the system
 * property egygamer.store is set, e.g. to http://127.0.0.1:8089/, the queue sends every
 * http://www.store.example/ and https://www.store.example/ address to that base instead.
 */
public class EgyGamerApplication extends Application {
    private static EgyGamerApplication instance;
    private RequestQueue requestQueue;

    /**
     * Set in onCreate, so it is null before the Application has been created.
     */
    public static EgyGamerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Made on first use. The store setting is read then, so it must be set before the first
     * request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            final String store = System.getProperty("egygamer.store");
            HurlStack stack;
            if (store == null) {
                stack = new HurlStack();
            } else {
                stack = new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return originalUrl.replaceFirst("^https?://www\\.store\\.example/",
                                Matcher.quoteReplacement(store));
                    }
                });
            }
            requestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
