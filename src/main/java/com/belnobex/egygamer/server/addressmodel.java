/*
 * Pairs a country id with a display name, and the name alone is what toString returns.
 */
package com.belnobex.egygamer.server;

public class addressmodel {
    /**
     * These fields are public, so they can be changed directly as well as through the setters.
     */
    public String country_id,name;

    public addressmodel(){

    }
    public addressmodel(String country_id, String name) {
        this.country_id = country_id;
        this.name = name;
    }

    public void setName(String name) {
        this.name    = name;
    }
    public String getCountry_id() {
        return country_id;
    }
    public String getName() {
        return name;
    }
    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }
    @Override
    public String toString() {
        // Name must be set before this is called; a null name throws NullPointerException here.
        return name.toString();
    }
}
