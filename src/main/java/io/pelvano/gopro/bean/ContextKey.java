package io.pelvano.gopro.bean;

/**
 * The object a video upload belongs to: its id and type (e.g. "UFLOW" or "BUTTON").
 */
public class ContextKey {
    private String id;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
