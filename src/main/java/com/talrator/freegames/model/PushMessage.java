/*
 * Read-only push message that Gson parses from the JSON keys message, time, title and type. It has
 * no setters, so any field whose key is missing stays null, including the boxed time.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushMessage {
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("time")
    private Integer time;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;

    public String getMessage() {
        return this.message;
    }

    public Integer getTime() {
        return this.time;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }
}
