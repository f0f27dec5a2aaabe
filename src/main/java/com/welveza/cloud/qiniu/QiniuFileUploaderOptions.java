package com.welveza.cloud.qiniu;

import com.welveza.cloud.FileUploaderOptions;

/**
 * Qiniu upload: the upload token, plus the key prefix and source of the older builder.
 */
public class QiniuFileUploaderOptions extends FileUploaderOptions {
    private final String token;
    private String keyRoot;
    private String source;

    public QiniuFileUploaderOptions(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getKeyRoot() {
        return keyRoot;
    }

    public void setKeyRoot(String keyRoot) {
        this.keyRoot = keyRoot;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
