package com.talrator.freegames.model;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    /**
     * Fields carry serialization annotations naming their JSON keys; renaming a Java field is
     * safe, but changing a key string breaks parsing of server data.
     */
    @h.f.b.x.a
    @h.f.b.x.c("id")
    private String id;
    @h.f.b.x.a
    @h.f.b.x.c("name")
    private String name;
    @h.f.b.x.a
    @h.f.b.x.c("photo_url")
    private String photoUrl;
    @h.f.b.x.a
    @h.f.b.x.c("token")
    private String token;
    @h.f.b.x.a
    @h.f.b.x.c("auth")
    private int auth = 0;
    @h.f.b.x.a
    @h.f.b.x.c("gold")
    private int gold;
    @h.f.b.x.a
    @h.f.b.x.c("tip")
    private int tip;
    @h.f.b.x.a
    @h.f.b.x.c("_key")
    private int key = 0;
    @h.f.b.x.a
    @h.f.b.x.c("did")
    private int did;
    @h.f.b.x.a
    @h.f.b.x.c("count")
    private String count;
    @h.f.b.x.a
    @h.f.b.x.c("extras")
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
     * Throws NullPointerException if str is null, because equals is called on the argument rather
     * than on list elements.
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
