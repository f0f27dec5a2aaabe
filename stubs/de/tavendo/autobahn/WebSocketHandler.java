// Stand-in for Autobahn|Android 0.5's WebSocketHandler (callbacks run on the main thread). Working.
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
