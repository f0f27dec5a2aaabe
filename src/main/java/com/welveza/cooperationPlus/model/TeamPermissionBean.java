package com.welveza.cooperationPlus.model;

/**
 * One permission a team member can be given: its bit (modeValue), name and icon; check marks it
 * as chosen.
 */
public class TeamPermissionBean {
    private int modeValue;
    private String name;
    private String icon;
    private boolean check;

    public int getModeValue() {
        return modeValue;
    }

    public void setModeValue(int modeValue) {
        this.modeValue = modeValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
