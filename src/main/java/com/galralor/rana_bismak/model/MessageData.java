/*
 * Plain holder for a message title and body, each read and written through its own getter and
 * setter.
 */
package com.galralor.rana_bismak.model;

public class MessageData {

    private String title;
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
