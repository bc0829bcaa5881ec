/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

import android.os.Bundle;

/**
 * Token of a login; it keeps the person from the login result.
 */
public final class AccessToken {
    final Bundle person;

    AccessToken(Bundle person) {
        this.person = person;
    }

    public String getUserId() {
        return person.getString("id");
    }
}
