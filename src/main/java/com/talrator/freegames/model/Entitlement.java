package com.talrator.freegames.model;

/**
 * An entitlement with a remaining count and its owning user; Integer fields are null when absent.
 */
public class Entitlement {
    @h.f.b.x.a
    @h.f.b.x.c("id")
    private Integer id;
    @h.f.b.x.a
    @h.f.b.x.c("remaining")
    private Integer remaining;
    @h.f.b.x.a
    @h.f.b.x.c("user")
    private UserInfo user;

    public Integer getId() {
        return this.id;
    }

    public Integer getRemaining() {
        return this.remaining;
    }

    public UserInfo getUser() {
        return this.user;
    }

    /**
     * The only setter, so remaining can be adjusted locally after parsing.
     */
    public void setRemaining(Integer num) {
        this.remaining = num;
    }
}
