/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core.models;

/**
 * Twitter account of a person.
 */
public class User {
    public final String idStr;
    public final String email;
    public final String screenName;
    public final String profileImageUrl;

    public User(String idStr, String email, String screenName, String profileImageUrl) {
        this.idStr = idStr;
        this.email = email;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }
}
