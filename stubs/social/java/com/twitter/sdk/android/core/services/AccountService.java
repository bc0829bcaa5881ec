/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

/**
 * Account calls of a session.
 */
public class AccountService {
    private final User user;

    public AccountService(User user) {
        this.user = user;
    }

    /**
     * Returns the signed-in person at once; no request is made.
     */
    public User verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        return user;
    }
}
