/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core;

/**
 * Keeps the session of the last login.
 */
public class TwitterCore {
    private TwitterSession activeSession;

    public void setActiveSession(TwitterSession activeSession) {
        this.activeSession = activeSession;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
