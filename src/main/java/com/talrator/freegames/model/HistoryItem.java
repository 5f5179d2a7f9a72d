/*
 * Gson model of one history row. All eight values, including gold, tip, the CountOf count and both
 * timestamps, are kept as raw strings.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryItem {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("gold")
    private String gold;

    /**
     * The JSON key is capitalized "CountOf", and it must match exactly for Gson to fill this
     * field.
     */
    @Expose
    @SerializedName("CountOf")
    private String countOf;

    @Expose
    @SerializedName("uniq_id")
    private String uniqId;

    @Expose
    @SerializedName("tip")
    private String tip;

    /**
     * Timestamps are not parsed; callers format or compare the raw text.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("msg")
    private String msg;

    public String getCountOf() {
        return countOf;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGold() {
        return gold;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public String getUniqId() {
        return uniqId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
