/*
 * Holds a single message string that Gson reads from the JSON key message. It has no setter, so it
 * stays null when the key is missing.
 */
package com.talrator.freegames.socket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocketMessage {
    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return this.message;
    }
}
