/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterCore;

/**
 * Entry point of the kit.
 */
public class Twitter {
    private static final Twitter INSTANCE = new Twitter();
    public final TwitterCore core = new TwitterCore();

    public static Twitter getInstance() {
        return INSTANCE;
    }
}
