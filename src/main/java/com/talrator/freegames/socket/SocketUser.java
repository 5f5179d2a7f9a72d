package com.talrator.freegames.socket;

/**
 * Gson object whose userId field maps to the JSON key "user_id".
 */
public class SocketUser {
    @h.f.b.x.a
    @h.f.b.x.c("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    /**
     * Does nothing; the same holds for onLogin.
     */
    public void onLogout(String userId) {
    }

    public void onLogin(String userId) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
