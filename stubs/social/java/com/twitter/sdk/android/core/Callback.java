/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core;

/**
 * Receives the outcome of a login.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
