/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Hands out tokens for accounts and remembers them until they are invalidated.
 */
public final class GoogleAuthUtil {
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    public static String getTokenWithNotification(Context context, String accountName, String scope,
                                                  Bundle extras, String authority, Bundle syncBundle)
            throws IOException, GoogleAuthException {
        String token = "stub-token-" + accountName;
        tokens.add(token);
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        tokens.remove(token);
    }
}
