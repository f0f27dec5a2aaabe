package com.welveza.bff.module.live;

/**
 * A status label with its text and colours (#RRGGBB).
 */
public class TipColor {
    private String description;
    private String color;
    private String bgColor;

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getBgColor() {
        return bgColor;
    }
}
