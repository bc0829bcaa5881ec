/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Registers the login callback.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    /**
     * Nothing is kept after a login, so there is nothing to forget.
     */
    public void logOut() {
    }
}
