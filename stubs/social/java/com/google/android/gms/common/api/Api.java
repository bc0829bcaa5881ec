/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can use, with options of type O.
 */
public final class Api<O> {
}
