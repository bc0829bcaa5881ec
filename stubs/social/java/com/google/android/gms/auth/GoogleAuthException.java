/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.auth;

/**
 * Error getting a token.
 */
public class GoogleAuthException extends Exception {
}
