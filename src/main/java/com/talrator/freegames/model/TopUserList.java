/*
 * Gson wrapper whose posts key holds the TopUser list. getPosts returns null when the key is
 * absent.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopUserList {
    @Expose
    @SerializedName("posts")
    private List<TopUser> posts = null;

    public List<TopUser> getPosts() {
        return posts;
    }
}
