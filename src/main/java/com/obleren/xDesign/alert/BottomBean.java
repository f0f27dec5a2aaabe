package com.obleren.xDesign.alert;

/**
 * One choice of a TitleBottomDialog: its text, whether it is ticked and whether it may be changed.
 */
public class BottomBean {

    private String title;
    private boolean check;
    private boolean enable;

    public BottomBean(String title, boolean check, boolean enable) {
        this.title = title;
        this.check = check;
        this.enable = enable;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
