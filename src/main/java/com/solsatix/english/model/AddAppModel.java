/*
 * Plain holder for one promoted app. It has only getters and setters with no parsing or checks, so
 * fields keep Java defaults (null or 0) until set.
 */
package com.solsatix.english.model;

/**
 * One promoted app from the server, with this user's install/keep/rate status.
 */
public class AddAppModel {
    /**
     * Kept as a String, the same type UserConnect.addCoinToUser takes for the app_id it sends.
     */
    String appId;
    String appName;
    String packagename;
    String avatarUrl;
    String message;
    /**
     * An int with no range check here. Whatever the setter is given is kept.
     */
    int status;
    int baseCoin;
    /**
     * Creation time from the server, in seconds.
     */
    long time;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBaseCoin() {
        return baseCoin;
    }

    public void setBaseCoin(int baseCoin) {
        this.baseCoin = baseCoin;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
