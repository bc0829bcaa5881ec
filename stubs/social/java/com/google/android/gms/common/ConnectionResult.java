/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.common;

/**
 * Reason a GoogleApiClient could not connect.
 */
public class ConnectionResult {
}
