/*
 * Stand-in for the app's persistent-connection ("comet") websocket server of url.comet, on Java-WebSocket.
 * A client signs in with its first frame {"sessionKey": token}; a token that no sign-in issued is told
 * {"type":401} (session invalid). Otherwise it sends only what the test side pushes to a user (push).
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.function.Function;

final class CometServer extends WebSocketServer {
    /** token → user id, or null for a token that no sign-in issued */
    private final Function<String, String> users;

    CometServer(int port, Function<String, String> users) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.users = users;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
            if (frame.has("sessionKey")) {
                String userId = users.apply(frame.get("sessionKey").getAsString());
                if (userId == null) {
                    conn.send("{\"type\":401,\"message\":\"{}\"}");
                } else {
                    conn.setAttachment(userId);
                }
            }
        } catch (RuntimeException e) {
            // not a frame of the app's protocol: ignored
        }
    }

    /** Sends the frame to the user's signed-in connections; false while there is none. */
    boolean push(String userId, String frame) {
        boolean sent = false;
        for (WebSocket conn : getConnections()) {
            if (userId.equals(conn.getAttachment())) {
                conn.send(frame);
                sent = true;
            }
        }
        return sent;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
