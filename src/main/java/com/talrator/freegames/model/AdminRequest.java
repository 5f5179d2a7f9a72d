/*
 * Gson model of an admin request record holding user, admin, action and info strings, each bound
 * to the JSON key in its annotation.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdminRequest {
    @Expose
    @SerializedName("user_id")
    private String userId;
    /**
     * The action value comes from the JSON key "islem", so renaming the field alone does not
     * change the wire format.
     */
    @Expose
    @SerializedName("islem")
    private String action;
    @Expose
    @SerializedName("info")
    private String info;
    @Expose
    @SerializedName("admin_id")
    private String adminId;

    /**
     * Only getters exist, so values come from the parsed JSON.
     */
    public String getAdminId() {
        return adminId;
    }

    public String getInfo() {
        return info;
    }

    public String getAction() {
        return action;
    }

    public String getUserId() {
        return userId;
    }
}
