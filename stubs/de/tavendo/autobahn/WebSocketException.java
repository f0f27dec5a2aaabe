// Stand-in for Autobahn|Android 0.5's WebSocketException. Working.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
