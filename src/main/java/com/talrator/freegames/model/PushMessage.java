package com.talrator.freegames.model;

/**
 * Push payload fields; time and other values stay null when the key is missing.
 */
public class PushMessage {
    @h.f.b.x.a
    @h.f.b.x.c("message")
    private String message;
    /**
     * Integer rather than int, so a missing time stays null.
     */
    @h.f.b.x.a
    @h.f.b.x.c("time")
    private Integer time;
    @h.f.b.x.a
    @h.f.b.x.c("title")
    private String title;
    @h.f.b.x.a
    @h.f.b.x.c("type")
    private String type;

    public String getMessage() {
        return this.message;
    }

    public Integer getTime() {
        return this.time;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }
}
