package com.drarorel.dossier.model;

/**
 * One entry of the fan-out menu of DynamicMenuHelper: title, icon, highlight and click action.
 */
public class DynamicMenuItem {
    private final String title;
    private final int iconResId;
    private final boolean selected;
    private final android.view.View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public android.view.View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public DynamicMenuItem(String title, int iconResId, boolean selected, android.view.View.OnClickListener onClickListener) {
        this.title = title;
        this.iconResId = iconResId;
        this.selected = selected;
        this.onClickListener = onClickListener;
    }

}
