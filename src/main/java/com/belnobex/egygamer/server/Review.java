/*
 * Holds one review's nickname, title and body for display, plus its creation time, which has a
 * setter but no getter.
 */
package com.belnobex.egygamer.server;

/**
 * One review of a product.
 */
public class Review {
    String created_at, nickname, title, body;

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
