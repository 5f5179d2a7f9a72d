/*
 * Callback reporting whether the given session is now connected.
 */
package com.talrator.freegames.socket;

public interface StatusListener {
    void onStatusChanged(Session sessionInfo, boolean connected);
}
