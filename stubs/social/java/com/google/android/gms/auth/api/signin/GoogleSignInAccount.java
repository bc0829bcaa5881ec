/* Stand-in for Google Play services sign-in: no Google here, the person comes back in the result Intent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

/**
 * The signed-in person, read from the result Intent.
 */
public class GoogleSignInAccount {
    private final Intent person;

    GoogleSignInAccount(Intent person) {
        this.person = person;
    }

    public String getId() {
        return person.getStringExtra("id");
    }

    public String getEmail() {
        return person.getStringExtra("email");
    }

    public String getDisplayName() {
        return person.getStringExtra("name");
    }

    public String getGivenName() {
        return person.getStringExtra("first_name");
    }

    public String getFamilyName() {
        return person.getStringExtra("last_name");
    }

    /**
     * The person has no photo.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
