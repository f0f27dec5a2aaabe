package io.pelvano.gopro.network;

/**
 * Response envelope of the video services: result tells success, data is the payload, error the
 * failure text.
 */
public class BaseResultBean<T> {
    private boolean result;
    private T data;
    private String error;

    public boolean isResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
