/*
 * Gson model of a store item: prices in tip and gold, SKUs, stock counts, image and flags. Two
 * display price strings, set later through setters, complete it.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreItem {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("info")
    private String info;
    @Expose
    @SerializedName("tip")
    private Integer tip;
    @Expose
    @SerializedName("gold")
    private Integer gold;

    @Expose
    @SerializedName("sku")
    private String sku;

    /**
     * sku_reduced is a separate SKU string that sits beside sku.
     */
    @Expose
    @SerializedName("sku_reduced")
    private String skuReduced;

    /**
     * subs and isReduced are primitives, so isSubs and isReduced box them and never return null.
     * isOnStock returns the Boolean wrapper, which is null when on_stock is absent.
     */
    @Expose
    @SerializedName("is_subs")
    private boolean subs;

    @Expose
    @SerializedName("on_stock")
    private Boolean onStock;
    @Expose
    @SerializedName("img_url")
    private String imgUrl;

    /**
     * Both stock counts are Integer and are null when their keys are missing.
     */
    @Expose
    @SerializedName("cash_stock")
    private Integer cashStock;

    @Expose
    @SerializedName("normal_stock")
    private Integer normalStock;

    @Expose
    @SerializedName("is_reduced")
    private boolean isReduced = false;

    @Expose
    @SerializedName("block_hour")
    private int blockHour;

    /**
     * normalPrice and reducedPrice have no JSON annotations and start null. The setters below are
     * what the code here uses to fill them.
     */
    private String normalPrice = null;

    private String reducedPrice = null;

    public int getBlockHour() {
        return blockHour;
    }

    public Integer getCashStock() {
        return cashStock;
    }

    public Integer getGold() {
        return gold;
    }

    public Integer getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * The setter name differs from the field and getter name, but it writes the same imgUrl field.
     */
    public void setImageUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public Boolean isReduced() {
        return isReduced;
    }

    public Integer getNormalStock() {
        return normalStock;
    }

    public Boolean isOnStock() {
        return onStock;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public String getReducedPrice() {
        return reducedPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuReduced() {
        return skuReduced;
    }

    public Integer getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public Boolean isSubs() {
        return subs;
    }

    /**
     * Spaces are added on both sides only when a reduced price is already set, so call
     * setReducedPrice first; "5" becomes " 5 ".
     */
    public void setNormalPrice(String normalPrice) {
        // If reducedPrice is still null the value is stored unpadded. A null normalPrice is stored
        // as null either way.
        if (normalPrice!= null && reducedPrice != null) {
            normalPrice = " "+normalPrice + " ";
        }
        this.normalPrice = normalPrice;
    }

    /**
     * Setting reducedPrice does not re-pad a normalPrice that was set earlier.
     */
    public void setReducedPrice(String reducedPrice) {
        this.reducedPrice = reducedPrice;
    }
}
