/*
 * User profile parsed by Gson from JSON: string identity fields (id, name, photo URL, token),
 * several integer counters and a list of extra strings. Getters expose every field except the
 * extras list, which is reached only through containsExtra. Setters exist only for auth, gold,
 * key, tip and token, so only those can change after parsing.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("photo_url")
    private String photoUrl;
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * Stays 0 when the JSON omits the key, because Gson builds the object through its no-argument
     * constructor, which runs this initializer.
     */
    @Expose
    @SerializedName("auth")
    private int auth = 0;
    @Expose
    @SerializedName("gold")
    private int gold;
    @Expose
    @SerializedName("tip")
    private int tip;
    @Expose
    @SerializedName("_key")
    private int key = 0;
    @Expose
    @SerializedName("did")
    private int did;
    @Expose
    @SerializedName("count")
    private String count;
    /**
     * Starts empty, so containsExtra returns false rather than failing when the JSON has no extras
     * key.
     */
    @Expose
    @SerializedName("extras")
    private List<String> extras = new ArrayList<>();

    public int getAuth() {
        return auth;
    }

    public String getCount() {
        return count;
    }

    public int getDid() {
        return did;
    }

    public int getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getTip() {
        return tip;
    }

    public String getToken() {
        return token;
    }

    /**
     * Linear scan using str.equals, so a null str throws NullPointerException while null list
     * entries simply don't match. E.g. extras ["a","b"] and str "b" returns true on the second
     * pass.
     */
    public boolean containsExtra(String str) {
        for (int i = 0; i < this.extras.size(); i++) {
            if (str.equals(this.extras.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void setAuth(int i) {
        this.auth = i;
    }

    public void setGold(int i) {
        this.gold = i;
    }

    public void setKey(int i) {
        this.key = i;
    }

    public void setTip(int i) {
        this.tip = i;
    }

    public void setToken(String str) {
        this.token = str;
    }
}
