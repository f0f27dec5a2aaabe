package com.welveza.followup.serverOrder.model;

/**
 * One shortcut of an order phase: its title, icon, whether it can be used, a status badge and an
 * action button that opens a uri.
 */
public class ShortcutsBean {
    private String title;
    private String icon;
    private boolean enable;
    private StatusBean status;
    private ActionBean action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public ActionBean getAction() {
        return action;
    }

    public void setAction(ActionBean action) {
        this.action = action;
    }

    /**
     * A status badge: its text and colour ("#RRGGBB").
     */
    public static class StatusBean {
        private String text;
        private String color;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

    }

    /**
     * A button: its text, colour ("#RRGGBB") and the uri it opens.
     */
    public static class ActionBean {
        private String text;
        private String color;
        private String uri;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

    }

}
