/*
 * Gson model of one offered app. Every field is kept as the received string; only the id is
 * converted, inside its getter.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppOffer {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("app_name")
    private String appName;

    @Expose
    @SerializedName("star")
    private String star;

    @Expose
    @SerializedName("app_url")
    private String appUrl;

    @Expose
    @SerializedName("app_packet")
    private String appPacket;

    @Expose
    @SerializedName("app_icon")
    private String appIcon;

    /**
     * The coin amount and the star value stay strings, so any arithmetic needs the caller to parse
     * them.
     */
    @Expose
    @SerializedName("app_coin")
    private String appCoin;

    public String getAppCoin() {
        return appCoin;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPacket() {
        return appPacket;
    }

    public String getAppUrl() {
        return appUrl;
    }

    /**
     * Parses on every call: "42" gives 42. A null or non-numeric id throws NumberFormatException.
     */
    public Integer getId() {
        return Integer.valueOf(id);
    }

    public String getStar() {
        return star;
    }
}
