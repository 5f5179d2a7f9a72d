/*
 * Gson wrapper whose posts key holds the RefUser list. getPosts returns null when the key is
 * absent.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefUserList {
    @Expose
    @SerializedName("posts")
    private List<RefUser> posts = null;

    public List<RefUser> getPosts() {
        return posts;
    }
}
