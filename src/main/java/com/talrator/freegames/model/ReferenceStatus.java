/*
 * Gson model of a reference status with primitive fields, so missing keys read as false and 0.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferenceStatus {
    @Expose
    @SerializedName("have_reference")
    private boolean haveReference;

    /**
     * A primitive int, so an absent count reads 0 rather than null.
     */
    @Expose
    @SerializedName("reference_count")
    private int referenceCount;

    public int getReferenceCount() {
        return referenceCount;
    }

    public boolean isHaveReference() {
        return haveReference;
    }
}
