/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/**
 * Login session; it keeps the person who signed in.
 */
public class TwitterSession {
    private final User user;

    public TwitterSession(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
