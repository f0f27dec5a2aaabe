package com.drarorel.dossier.model;

/**
 * One entry of the fan-out menu of DynamicMenuHelper: title, icon, highlight and click action.
 */
public class DynamicMenuItem {
    private String title;
    private int iconResId;
    private boolean selected;
    private android.view.View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public android.view.View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public DynamicMenuItem(String title, int iconResId, boolean selected, android.view.View.OnClickListener onClickListener) {
        this.title = title;
        this.iconResId = iconResId;
        this.selected = selected;
        this.onClickListener = onClickListener;
    }

}
