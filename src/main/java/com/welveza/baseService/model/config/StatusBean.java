package com.welveza.baseService.model.config;

/**
 * A status text with its colour ("#RRGGBB"); enable says whether the items are active.
 */
public class StatusBean {
    private String text;
    private String color;
    private boolean enable;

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
