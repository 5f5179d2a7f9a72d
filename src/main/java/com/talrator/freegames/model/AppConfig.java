/*
 * Gson model of the app configuration payload: a version number, two further integers, an app URL,
 * and boolean flags for several buttons.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field uses a wrapper type, so any key missing from the JSON leaves its getter returning
 * null. Unboxing one in a condition throws a NullPointerException, so callers must check for null
 * first.
 */
public class AppConfig {
    @Expose
    @SerializedName("version_key")
    private Integer version;

    @Expose
    @SerializedName("cark_ads_view")
    private Integer carkAdsView;

    /**
     * The JSON key is app_url_key, not app_url, which differs from the key AppOffer uses for its
     * own URL.
     */
    @Expose
    @SerializedName("app_url_key")
    private String appUrl;

    @Expose
    @SerializedName("btn_wheel")
    private Boolean btnWheel;

    @Expose
    @SerializedName("btn_app")
    private Boolean btnApp;

    @Expose
    @SerializedName("btn_store")
    private Boolean btnStore;

    @Expose
    @SerializedName("btn_gg_machine")
    private Boolean btnGgMachine;

    /**
     * Read from referans_eden and returned unchanged by getReferansEden.
     */
    @Expose
    @SerializedName("referans_eden")
    private Integer referansEden;

    @Expose
    @SerializedName("btn_tips")
    private Boolean btnTips;


    public String getAppUrl() {
        return appUrl;
    }

    public Boolean getBtnApp() {
        return btnApp;
    }

    public Boolean getBtnGgMachine() {
        return btnGgMachine;
    }

    public Boolean getBtnStore() {
        return btnStore;
    }

    public Boolean getBtnTips() {
        return btnTips;
    }

    public Boolean getBtnWheel() {
        return btnWheel;
    }

    public Integer getCarkAdsView() {
        return carkAdsView;
    }

    public Integer getReferansEden() {
        return referansEden;
    }

    public Integer getVersion() {
        return version;
    }

}
