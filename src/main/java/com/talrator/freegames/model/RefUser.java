/*
 * Gson model of a referral user. The id, name, CountOf count and photo URL are all kept as
 * strings.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RefUser {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The count arrives as a string under the capitalized key "CountOf" and is not parsed here.
     */
    @Expose
    @SerializedName("CountOf")
    private String countOf;

    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    public String getCountOf() {
        return countOf;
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
