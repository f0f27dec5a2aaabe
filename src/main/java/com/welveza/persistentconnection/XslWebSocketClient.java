package com.welveza.persistentconnection;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * The app's one websocket to the comet server; WebSocketManager binds the connection it opened.
 */
public class XslWebSocketClient {
    private static final XslWebSocketClient INSTANCE = new XslWebSocketClient();

    private WebSocketConnection webSocketConnection;

    public static XslWebSocketClient getXslWebSocketClient() {
        return INSTANCE;
    }

    public synchronized void setWebSocketConnection(WebSocketConnection webSocketConnection) {
        this.webSocketConnection = webSocketConnection;
    }

    public synchronized boolean isConnect() {
        return webSocketConnection != null && webSocketConnection.isConnected();
    }

    /**
     * Sends a text frame; nothing is sent while the socket is down.
     */
    public synchronized void sendMessage(String message) {
        if (isConnect()) {
            webSocketConnection.sendTextMessage(message);
        }
    }

    public synchronized void disconnect() {
        if (webSocketConnection != null && webSocketConnection.isConnected()) {
            webSocketConnection.disconnect();
        }
    }
}
