/*
 * Holds a user id that Gson maps from the JSON key user_id; the login and logout callbacks do
 * nothing.
 */
package com.talrator.freegames.socket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocketUser {
    @Expose
    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void onLogout(String userId) {
    }

    public void onLogin(String userId) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
