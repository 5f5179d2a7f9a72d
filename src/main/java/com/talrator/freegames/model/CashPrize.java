/*
 * Gson model of a cash prize. Every field, including id and with_cash, stays the string received,
 * with no parsing done here.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CashPrize {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("title_tr")
    private String titleTr;

    /**
     * with_cash is a string, not a boolean, so callers compare its text themselves.
     */
    @Expose
    @SerializedName("with_cash")
    private String withCash;

    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTitleTr() {
        return titleTr;
    }

    public String getWithCash() {
        return withCash;
    }
}
