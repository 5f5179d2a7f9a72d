/*
 * Callbacks for session changes: a session added or updated, a new full list, or an error message.
 */
package com.talrator.freegames.socket;

import java.util.List;

public interface SessionListener {
    void onSessionAdded(Session session);

    void onError(String error);

    void onSessionUpdated(Session session);

    void onListUpdated(List<Session> sessions);
}
