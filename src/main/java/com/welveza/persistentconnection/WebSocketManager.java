/*
 * Opens an Autobahn WebSocket connection to the URL fixed at construction and forwards its open,
 * text-message and close events to an XslWebSocketListener. After the connect attempt, whether or
 * not it succeeds, the connection is handed to the shared XslWebSocketClient, which is then
 * returned.
 */
package com.welveza.persistentconnection;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

public class WebSocketManager {

    private static final String TAG = "WebSocketManager";

    private String url;
    /**
     * One connection object per manager, reused by every connect call.
     */
    private WebSocketConnection mConnection = new WebSocketConnection();

    public WebSocketManager(String url) {
        this.url = url;
    }

    public XslWebSocketClient connect(final XslWebSocketListener xslWebSocketListener) {
        try {
            mConnection.connect(url, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    xslWebSocketListener.onOpen();
                }

                @Override
                public void onTextMessage(String payload) {
                    xslWebSocketListener.onMessage(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    xslWebSocketListener.onClose(code, reason);
                }
            });

        } catch (Exception e) {
            // A failed connect call goes to onFailure, but the client below is still returned with
            // this connection set.
            xslWebSocketListener.onFailure(e);
        }
        XslWebSocketClient xslWebSocketClient = XslWebSocketClient.getXslWebSocketClient();
        xslWebSocketClient.setWebSocketConnection(mConnection);
        return xslWebSocketClient;
    }

}
