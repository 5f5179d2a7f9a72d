/*
 * Holds an entitlement record that Gson reads from JSON: an id, a remaining count and the owning
 * user. Only the remaining count has a setter, so only it can change after parsing.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Entitlement {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("remaining")
    private Integer remaining;
    @Expose
    @SerializedName("user")
    private UserInfo user;

    public Integer getId() {
        return this.id;
    }

    public Integer getRemaining() {
        return this.remaining;
    }

    public UserInfo getUser() {
        return this.user;
    }

    public void setRemaining(Integer num) {
        this.remaining = num;
    }
}
