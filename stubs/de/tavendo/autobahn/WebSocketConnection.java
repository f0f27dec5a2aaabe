// Stand-in for Autobahn|Android 0.5's WebSocketConnection. Working: a client websocket on OkHttp's
// WebSocket; the handler's callbacks are delivered on the main thread, with Autobahn's close codes.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS).build();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile WebSocket socket;
    private volatile boolean connected;

    public void connect(String wsUri, WebSocketHandler handler) throws WebSocketException {
        if (socket != null) {
            throw new WebSocketException("already connected");
        }
        if (wsUri == null || !(wsUri.startsWith("ws://") || wsUri.startsWith("wss://"))) {
            throw new WebSocketException("unsupported scheme for WebSockets URI: " + wsUri);
        }
        Request request = new Request.Builder().url(wsUri).build();
        socket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                main.post(handler::onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                main.post(() -> handler.onTextMessage(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                finish(webSocket, handler, CLOSE_NORMAL, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                finish(webSocket, handler, connected ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT,
                        String.valueOf(t.getMessage()));
            }
        });
    }

    private void finish(WebSocket webSocket, WebSocketHandler handler, int code, String reason) {
        if (socket == webSocket) {
            socket = null;
            connected = false;
        }
        main.post(() -> handler.onClose(code, reason));
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendTextMessage(String payload) {
        WebSocket ws = socket;
        if (ws != null) {
            ws.send(payload);
        }
    }

    public void disconnect() {
        WebSocket ws = socket;
        if (ws != null) {
            ws.close(1000, null);
        }
    }
}
