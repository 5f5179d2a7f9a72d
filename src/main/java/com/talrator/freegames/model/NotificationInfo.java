/*
 * Gson model of a notification payload: id, type, action, icon, title, message, two URLs and two
 * display flags.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationInfo {
    @Expose
    @SerializedName("id")
    private Integer id = null;

    @Expose
    @SerializedName("type")
    private String type = null;

    @Expose
    @SerializedName("action")
    private String action = null;

    @Expose
    @SerializedName("icon")
    private String icon = null;

    @Expose
    @SerializedName("title")
    private String title = null;

    @Expose
    @SerializedName("message")
    private String message = null;

    /**
     * url_1 and url_2 map to url1 and url2 and stay null when absent.
     */
    @Expose
    @SerializedName("url_1")
    private String url1 = null;

    @Expose
    @SerializedName("url_2")
    private String url2 = null;

    /**
     * When Gson builds the object through its default constructor, a missing key keeps these
     * initial values: showNoti true and isSilent false.
     */
    @Expose
    @SerializedName("show_noti")
    private boolean showNoti = true;

    @Expose
    @SerializedName("is_silent")
    private boolean isSilent = false;

    /**
     * Only getters exist, so values change only through parsing.
     */
    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public boolean isShowNoti() {
        return showNoti;
    }

    public boolean isSilent() {
        return isSilent;
    }
}
