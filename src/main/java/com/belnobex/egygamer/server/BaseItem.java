package com.belnobex.egygamer.server;

/**
 * One region of the states list: its numeric id as text, its name and the public name the
 * address screens compare with Address.getRegion().
 */
public class BaseItem {
    String id, name, publicname;

    public String getId() {
        return id;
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

    public String getPublicname() {
        return publicname;
    }

    public void setPublicname(String publicname) {
        this.publicname = publicname;
    }
}
