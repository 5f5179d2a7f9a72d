/*
 * Callback for an incoming message, delivered as a topic and its data string.
 */
package com.talrator.freegames.socket;

public interface MessageListener {
    void onMessage(String topic, String data);
}
