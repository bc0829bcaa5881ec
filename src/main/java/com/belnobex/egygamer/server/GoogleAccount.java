/*
 * Each userinfo field has a setter, but only the name can be read back, through getName. The other
 * fields are stored and not read by this class.
 */
package com.belnobex.egygamer.server;

/**
 * The Google profile that GetUserProfile reads from the userinfo reply.
 */
public class GoogleAccount {
    /**
     * All fields start null and stay null until their setter runs.
     */
    String id, email, name, givenName, familyName, link, profilePic, gender, locale;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
