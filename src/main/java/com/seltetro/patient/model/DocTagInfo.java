package com.seltetro.patient.model;

import java.io.Serializable;

/**
 * A document class (tag) of the library with its document count and colours ("#RRGGBB").
 */
public class DocTagInfo implements Serializable {
    private int classId;
    private String className;
    private int count;
    private String fontColor;
    private String backgroundColor;
    private boolean unClick;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isUnClick() {
        return unClick;
    }

    public void setUnClick(boolean unClick) {
        this.unClick = unClick;
    }

}
