package com.welveza.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obleren.base.utils.PropertyUtils;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.cos.CosFileUploader;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.cloud.qiniu.QiniuFileUploader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Uploads local files to the storage channel named by the upload credentials (QINIU or TENCENT).
 * Work runs on a background thread; the callback is called on the main thread.
 */
public abstract class FileUploader {
    public static final String CHANNEL_QINIU = "QINIU";
    public static final String CHANNEL_TENCENT = "TENCENT";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    protected FileUploader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The uploader for the channel; COS for TENCENT, Qiniu otherwise.
     */
    public static FileUploader newInstance(Context context, String channelType) {
        if (CHANNEL_TENCENT.equals(channelType)) {
            return new CosFileUploader(context);
        }
        return new QiniuFileUploader(context);
    }

    public static FileUploader getInstance(Context context, String channelType) {
        return newInstance(context, channelType);
    }

    /**
     * The storage host files are uploaded to (the media centre).
     */
    protected String getUploadHost() {
        String host = PropertyUtils.getMediaCenter();
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * Stores one local file under the remote key; throws with the reason on failure.
     */
    protected abstract void upload(String localPath, String key, FileUploaderOptions options) throws IOException;

    public void uploadFile(final String localPath, final String key, final FileUploaderOptions options,
                           final UploadCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                upload(localPath, key, options);
                MAIN.post(callback::onSuccess);
            } catch (Exception e) {
                final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                MAIN.post(() -> callback.onFailure(message));
            }
        });
    }

    /**
     * Uploads each local file under the key of the FileInfo at the same position; stops at the
     * first failure.
     */
    public void uploadFiles(final List<String> localPaths, final List<UploadCredentials.FileInfo> fileInfos,
                            final FileUploaderOptions options, final UploadCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                if (fileInfos == null || fileInfos.size() < localPaths.size()) {
                    throw new IOException("upload credentials do not cover every file");
                }
                for (int i = 0; i < localPaths.size(); i++) {
                    upload(localPaths.get(i), fileInfos.get(i).getFilePath(), options);
                }
                MAIN.post(callback::onSuccess);
            } catch (Exception e) {
                final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                MAIN.post(() -> callback.onFailure(message));
            }
        });
    }
}
