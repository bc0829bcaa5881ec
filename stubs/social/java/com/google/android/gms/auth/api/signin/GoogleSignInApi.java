/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Makes the sign-in Intent and reads its result.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.stub.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Successful when the result carries a person (an "id" extra); otherwise cancelled.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data != null && data.hasExtra("id")) {
            return new GoogleSignInResult(new GoogleSignInAccount(data), new Status(null));
        }
        return new GoogleSignInResult(null, new Status("Google sign-in cancelled"));
    }
}
