package com.talrator.freegames.socket;

/**
 * Message body received over the socket, parsed from its "message" key.
 */
public class SocketMessage {
    @h.f.b.x.a
    @h.f.b.x.c("message")
    private String message;

    public String getMessage() {
        return this.message;
    }
}
