/*
 * Gson model of a leaderboard user. The id, name, photo URL and gold are all kept as strings.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopUser {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * gold is a string, so ranking or summing needs the caller to parse it.
     */
    @Expose
    @SerializedName("gold")
    private String gold;

    /**
     * Returns the gold value as received, or null if the key was absent.
     */
    public String getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
