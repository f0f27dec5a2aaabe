/*
 * Forwards each server-sent event callback straight to the OkHttp EventSourceListener base, whose
 * methods do nothing, so it acts as a no-op listener that callers can subclass to override only
 * the callbacks they need.
 */
package com.welveza.followup.utils.sse;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

public class SSEEventSourceListener extends EventSourceListener {

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        super.onEvent(eventSource, id, type, data);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        super.onClosed(eventSource);
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        super.onFailure(eventSource, t, response);
    }

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        super.onOpen(eventSource, response);
    }
}
