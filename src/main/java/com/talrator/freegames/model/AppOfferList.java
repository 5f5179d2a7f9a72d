/*
 * Gson wrapper whose posts key holds the AppOffer list. getPosts returns null when the key is
 * absent.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppOfferList {

    @Expose
    @SerializedName("posts")
    private List<AppOffer> posts = null;

    public List<AppOffer> getPosts() {
        return posts;
    }
}
