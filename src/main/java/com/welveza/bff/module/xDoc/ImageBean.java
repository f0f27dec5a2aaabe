package com.welveza.bff.module.xDoc;

/**
 * One slide image of a courseware.
 */
public class ImageBean {
    private String url;
    private boolean emptySlide;

    public String getUrl() {
        return url;
    }

    public boolean isEmptySlide() {
        return emptySlide;
    }
}
