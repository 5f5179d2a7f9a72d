/*
 * Gson model of a game round: its id, two prices, title, info texts, image, and the current and
 * last UserInfo objects. Flags mark whether the round has ended, whether it is a game, and whether
 * the reader won.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameRound {
    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * end and game are Boolean wrappers, so isEnd and isGame return null when the key is missing.
     * Using them directly in an if then throws a NullPointerException.
     */
    @Expose
    @SerializedName("is_end")
    private Boolean end;
    @Expose
    @SerializedName("is_game")
    private Boolean game;
    /**
     * The prices are Integer and may be null when absent, unlike the primitive isWinner.
     */
    @Expose
    @SerializedName("price_gg")
    private Integer priceGg;
    @Expose
    @SerializedName("price_tip")
    private Integer priceTip;

    @Expose
    @SerializedName("last_user")
    private UserInfo lastUser;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("info")
    private String info;

    @Expose
    @SerializedName("info_pass")
    private String infoPass;

    @Expose
    @SerializedName("img_url")
    private String imgUrl;
    @Expose
    @SerializedName("user")
    private UserInfo user;

    /**
     * As a primitive, isWinner reads false when the key is absent.
     */
    @Expose
    @SerializedName("is_winner")
    private boolean isWinner;

    public Integer getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoPass() {
        return infoPass;
    }

    public UserInfo getLastUser() {
        return lastUser;
    }

    public Integer getPriceGg() {
        return priceGg;
    }

    public Integer getPriceTip() {
        return priceTip;
    }

    public String getTitle() {
        return title;
    }

    public UserInfo getUser() {
        return user;
    }

    public Boolean isEnd() {
        return end;
    }

    public Boolean isGame() {
        return game;
    }

    public boolean isWinner() {
        return isWinner;
    }
}
