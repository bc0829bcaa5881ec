/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

import android.content.Context;

/**
 * Entry point of the SDK; there is nothing to set up.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
