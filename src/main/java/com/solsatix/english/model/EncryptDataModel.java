/*
 * Plain holder with getters and setters for the parts of a signed request. It stores values as
 * given and checks nothing.
 */
package com.solsatix.english.model;

/**
 * The signed request data made by Util.encryptString(Context).
 */
public class EncryptDataModel {
    int randKey;
    int flag;
    int userId;
    /**
     * The one String field; the other three parts are ints.
     */
    String encryptData;

    public int getRandKey() {
        return randKey;
    }

    public void setRandKey(int randKey) {
        this.randKey = randKey;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEncryptData() {
        return encryptData;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }
}
