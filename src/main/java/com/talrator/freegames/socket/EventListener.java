/*
 * Receives admin messages, user profile updates and gold totals forwarded by the socket client.
 */
package com.talrator.freegames.socket;

import com.talrator.freegames.model.UserInfo;

public interface EventListener {
    void onMessage(SocketMessage message);
    void onUserUpdate(UserInfo userInfo);
    void onGoldUpdate(int gold);
}
