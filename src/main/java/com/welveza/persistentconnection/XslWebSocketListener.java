/*
 * Callbacks for WebSocket open, text message, close with code and reason, and connect failure.
 */
package com.welveza.persistentconnection;

public interface XslWebSocketListener {
    void onOpen();
    void onMessage(String message);
    void onClose(int code, String reason);
    void onFailure(Exception e);
}
