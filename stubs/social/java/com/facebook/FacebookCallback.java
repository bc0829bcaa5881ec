/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

/**
 * Receives the outcome of a login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
