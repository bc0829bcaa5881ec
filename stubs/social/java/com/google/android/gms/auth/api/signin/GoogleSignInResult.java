/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Outcome of a sign-in.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount signInAccount;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        this.signInAccount = signInAccount;
        this.status = status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }

    public Status getStatus() {
        return status;
    }
}
