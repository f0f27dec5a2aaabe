package com.welveza.bff.module.live;

/**
 * The live room's state label: value, text and colours.
 */
public class FlowStatus {
    private String value;
    private String text;
    private String color;
    private String bgColor;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getBgColor() {
        return bgColor;
    }
}
