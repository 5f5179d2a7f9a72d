/*
 * Read-only record that Gson fills from JSON: whether a product is owned, a ready value and the
 * product itself. It has no setters, so the values come only from parsing.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductOwnership {
    @Expose
    @SerializedName("is_owned")
    private boolean owned;
    @Expose
    @SerializedName("ready")
    private Integer ready;
    @Expose
    @SerializedName("product")
    private StoreItem product;

    public StoreItem getProduct() {
        return this.product;
    }

    public Integer getReady() {
        return this.ready;
    }

    public boolean isOwned() {
        return this.owned;
    }
}
