package com.obleren.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Options of the scan screen, handed to CaptureActivity in its intent.
 */
public class ZxingConfig implements Serializable {
    private boolean showAlbum = true;
    private boolean fullScreenScan = true;

    public boolean isShowAlbum() {
        return showAlbum;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
