package com.welveza.cloud.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Qiniu form upload: a multipart POST of token, key and file to {host}/qiniu/upload.
 */
public class QiniuFileUploader extends FileUploader {

    public QiniuFileUploader(Context context) {
        super(context);
    }

    @Override
    protected void upload(String localPath, String key, FileUploaderOptions options) throws IOException {
        QiniuFileUploaderOptions qiniuOptions = (QiniuFileUploaderOptions) options;
        String fullKey = TextUtils.isEmpty(qiniuOptions.getKeyRoot()) ? key : qiniuOptions.getKeyRoot() + key;
        File file = new File(localPath);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", qiniuOptions.getToken() == null ? "" : qiniuOptions.getToken())
                .addFormDataPart("key", fullKey)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(getUploadHost() + "/qiniu/upload").post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
        }
    }
}
