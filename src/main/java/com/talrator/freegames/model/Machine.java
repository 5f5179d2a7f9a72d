/*
 * Gson model of a machine offer. It holds prices, gold and period limits as Integer values that
 * are null when absent, plus an Entitlement read from user_machine. Unlike the other models here
 * it has setters, so the entitlement and the note can be changed after parsing.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Machine {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * The JSON key is nameEn in camel case, unlike the snake-case keys around it.
     */
    @Expose
    @SerializedName("nameEn")
    private String nameEn;
    @Expose
    @SerializedName("img")
    private String img;
    @Expose
    @SerializedName("price")
    private Integer price;
    @Expose
    @SerializedName("gold")
    private Integer gold;
    @Expose
    @SerializedName("period")
    private Integer period;
    /**
     * period_max, monthly_max and hour are each Integer, so a missing key leaves null and unboxing
     * it throws a NullPointerException.
     */
    @Expose
    @SerializedName("period_max")
    private Integer periodMax;
    @Expose
    @SerializedName("monthly_max")
    private Integer monthlyMax;
    @Expose
    @SerializedName("hour")
    private Integer hour;

    /**
     * Starts null when the key is absent. setUserMachine can attach or replace it later.
     */
    @Expose
    @SerializedName("user_machine")
    private Entitlement userMachine;

    /**
     * Read from a "note" key when one is sent, and excluded from serialization; it starts empty
     * instead of null.
     */
    @Expose(serialize = false)
    private String note = "";



    public Integer getGold() {
        return gold;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public Integer getMonthlyMax() {
        return monthlyMax;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getPeriodMax() {
        return periodMax;
    }

    public Integer getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    public Entitlement getUserMachine() {
        return userMachine;
    }

    /**
     * Storing null here replaces the empty default, so getNote can then return null.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setUserMachine(Entitlement userMachine) {
        this.userMachine = userMachine;
    }
}
