package com.talrator.freegames.socket;

import java.util.List;

/**
 * Callbacks for session lifecycle, errors, and changes to the session list.
 */
public interface SessionListener {
    void onConnected(Session session);

    void onError(String error);

    void onDisconnected(Session session);

    void onListUpdated(List<Session> sessions);
}
