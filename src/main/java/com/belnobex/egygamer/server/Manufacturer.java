package com.belnobex.egygamer.server;

/**
 * A manufacturer of the advanced search list. Its name, not its id, is sent as the search filter.
 */
public class Manufacturer {
    String id, name;

    public Manufacturer() {

    }

    public Manufacturer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
