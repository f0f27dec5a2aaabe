// Stand-in for Umeng share's board style settings (plain): the stand-in board ignores them.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    public static final int SHAREBOARD_POSITION_CENTER = 2;

    public void setMenuItemBackgroundShape(int shape) {
    }

    public void setShareboardBackgroundColor(int color) {
    }

    public void setCancelButtonVisibility(boolean visible) {
    }

    public void setIndicatorVisibility(boolean visible) {
    }

    public void setShareboardPostion(int position) {
    }
}
