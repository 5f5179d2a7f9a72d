/*
 * Gson model wrapping the rewards value as one unparsed string.
 */
package com.talrator.freegames.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RewardsResponse {
    @Expose
    @SerializedName("rewards")
    private String rewards;

    public String getRewards() {
        return rewards;
    }
}
