package com.welveza.mediaX.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A picked image or video. path is a readable local file; uri is where it was picked from (a
 * content URI, or the file itself); cutPath and compressPath are set when the pick crops or
 * compresses images.
 */
public class LocalMedia implements Serializable {

    private String path;
    private String uri;
    private String cutPath;
    private String compressPath;
    private long duration;
    private int width;
    private int height;
    private boolean checked;
    private int num;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        if (!TextUtils.isEmpty(uri)) {
            return Uri.parse(uri);
        }
        if (path == null) {
            return null;
        }
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /** In ms, for videos. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
