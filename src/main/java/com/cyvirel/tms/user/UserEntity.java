/*
 * Holds a user's token and app user id as a LitePal model, so instances can be saved to and loaded
 * from the local database through inherited LitePalSupport methods.
 */
package com.cyvirel.tms.user;

import org.litepal.crud.LitePalSupport;

public class UserEntity extends LitePalSupport {
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }
    public String getAppUserId() {
        return appUserId;
    }

    private String appUserId;

    public UserEntity() {
    }

    /**
     * Sets both fields in one step; the no-argument constructor leaves both null.
     */
    public UserEntity(String token, String appUserId) {
        this.token=token;
        this.appUserId=appUserId;

    }
    private String token;


    public String getToken() {
        return token;
    }


    public void setToken(String token) {
        this.token = token;
    }
}
