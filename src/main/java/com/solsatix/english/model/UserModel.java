/*
 * Keeps the signed-in user's profile and coin balance as a bean that is copied key by key to and
 * from the private "save_data" preferences. getUserInfo overwrites every field from storage, and
 * saveUserInfor writes every field back. A caller therefore loads, changes fields through the
 * setters, then saves. Nothing reaches storage until saveUserInfor runs, and a second instance
 * only sees those changes after its own getUserInfo.
 */
package com.solsatix.english.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatix.english.audiostory.util.UrlHelper;

/**
 * The signed-in user, kept in the "save_data" preferences. userId stays -1 while signed out.
 */
public class UserModel {
    /**
     * -1 marks the signed-out state; the tests wait for a freshly loaded user's id to leave -1
     * before treating sign-in as finished.
     */
    int userId = -1;
    String name;
    String email;
    String deviceId;
    int type;
    /**
     * The local copy of the balance; the tests compare it with the server's count after each coin
     * change, so it must be saved whenever the balance moves.
     */
    int coin;
    String accessToken;
    String invitedCode;
    String friendInvitedCode;
    int removedAd;

    /**
     * Loads every field from "save_data"; a user never saved reads back with userId -1.
     */
    public void getUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(UrlHelper.SAVE_DATA, Context.MODE_PRIVATE);
        // Each key falls back to its own default when it is absent: -1 for userId, 0 for the other
        // ints and an empty string for the strings. A load therefore never leaves a field null,
        // even for a user who was never saved.
        userId = preferences.getInt("userId", -1);
        name = preferences.getString("name", "");
        email = preferences.getString("email", "");
        deviceId = preferences.getString("deviceId", "");
        type = preferences.getInt("type", 0);
        coin = preferences.getInt("coin", 0);
        accessToken = preferences.getString("accessToken", "");
        invitedCode = preferences.getString("invitedCode", "");
        friendInvitedCode = preferences.getString("friendInvitedCode", "");
        removedAd = preferences.getInt("removedAd", 0);
    }

    /**
     * Writes all ten fields through one editor, so a save always replaces the whole stored
     * profile, including fields the caller never touched since loading.
     */
    public void saveUserInfor(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UrlHelper.SAVE_DATA, Context.MODE_PRIVATE).edit();
        editor.putInt("userId", userId);
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("deviceId", deviceId);
        editor.putInt("type", type);
        editor.putInt("coin", coin);
        editor.putString("accessToken", accessToken);
        editor.putString("invitedCode", invitedCode);
        editor.putString("friendInvitedCode", friendInvitedCode);
        editor.putInt("removedAd", removedAd);
        // commit blocks until the write is done, so a getUserInfo straight after sees the new
        // values; the tests rely on this when they read the coin count back.
        editor.commit();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getInvitedCode() {
        return invitedCode;
    }

    public void setInvitedCode(String invitedCode) {
        this.invitedCode = invitedCode;
    }

    public String getFriendInvitedCode() {
        return friendInvitedCode;
    }

    public void setFriendInvitedCode(String friendInvitedCode) {
        this.friendInvitedCode = friendInvitedCode;
    }

    public int getRemovedAd() {
        return removedAd;
    }

    public void setRemovedAd(int removedAd) {
        this.removedAd = removedAd;
    }
}
