/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core;

/**
 * Successful outcome handed to a Callback.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
