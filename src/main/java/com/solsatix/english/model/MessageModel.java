/*
 * Holds one remote message as a plain bean: a result code, title, text, link, numeric id and
 * avatar URL. Each field is read and written through its own getter and setter, with no checks or
 * conversion.
 */
package com.solsatix.english.model;

/**
 * A remote message; link holds the package name of the app it promotes.
 */
public class MessageModel {
    /**
     * resultCode and id are ints, so a message that was never given values reads back with 0 in
     * both.
     */
    int resultCode;
    String message;
    String title;
    String link;
    int id;
    String avatarUrl;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
