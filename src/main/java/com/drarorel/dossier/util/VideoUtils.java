/*
 * Copies a video file into the device's shared video collection through MediaStore.
 * saveVideoToLocal shows a loading dialog, runs saveToVideoAlbum on the RxUtils schedulers, then
 * dismisses the dialog and shows a success or failure toast. saveToVideoAlbum makes sure the
 * movies base directory exists and delegates to saveVideo2Alum. saveVideo2Alum inserts a
 * MediaStore row via addVideo and streams the file's bytes into the returned uri.
 */
package com.drarorel.dossier.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;

/**
 * 对视频的操作
 */
public class VideoUtils {


    public static void saveVideoToLocal(Context context, String path) {
        final File fromFile = new File(path);
        ProgressDialogWrapper.showLoading(context);
        // The save runs inside the observable, so its thread follows RxUtils.applySchedulers; both
        // the value path and the error path dismiss the dialog.
        Observable.create((Subscriber<? super Boolean> subscriber) -> {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(saveToVideoAlbum(context, fromFile));
            }
            subscriber.onCompleted();
        }).compose(RxUtils.applySchedulers())
                .subscribe(b -> {
                                   ProgressDialogWrapper.dismissLoading();
                                   // A false result shows the same failure message as an error
                                   // thrown from the observable.
                                   ToastWrapper.showResult(b, R.string.common_save_success, R.string.common_save_fail);
                               },
                        throwable -> {
                            ProgressDialogWrapper.dismissLoading();
                            ToastWrapper.faile(R.string.common_save_fail);
                        });

    }

    /**
     * Returns the result of saveVideo2Alum; the source file stays where it is.
     */
    public static boolean saveToVideoAlbum(Context context, File oldFile) {

        String dir = BaseIOPlusUtils.getMoviesBaseFileDir(XSLApplicationLike.getInstance()).getAbsolutePath();
        String videoName = oldFile.getName();
        if (!videoName.endsWith(".mp4") && !videoName.endsWith(".MP4")) {
            videoName = videoName + ".mp4";
        }

        File dirFile = new File(dir);
        // 创建文件夹
        if (!FileUtils.fileExists(dir)) {
            dirFile.mkdir();
        }

        return saveVideo2Alum(context, oldFile);
    }


    private static boolean saveVideo2Alum(Context context, File videoFile) {
        ContentValues values = new ContentValues();
        Uri videoUri;
        // On Android Q and later the entry is placed by RELATIVE_PATH under Movies/Folder; older
        // versions record the source file's absolute path in DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Movies/Folder");
            values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // DATE_ADDED is stored in seconds, hence the millisecond clock divided by 1000.
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            videoUri = addVideo(context, values);
        } else {
            values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.DATA, videoFile.getAbsolutePath());
            videoUri = addVideo(context, values);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }

        try {
            // Opens the new MediaStore entry for writing; any exception during the open, the copy
            // or the closes makes the method return false.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(videoUri, "w", null);
            FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream fileInputStream = new FileInputStream(videoFile);
            // 8 << 10 is 8192, so the file is copied in 8 KiB chunks until read reports no more
            // bytes.
            byte[] buffer = new byte[8 << 10];
            int read;
            while ((read = fileInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
            fileInputStream.close();
            parcelFileDescriptor.close();
            // On Q and later, IS_PENDING is set to 0 after the copy so that the finished entry
            // becomes visible to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                context.getContentResolver().update(videoUri, values, null, null);
            }
        } catch (Exception e) {
            Log.e("TAG", "exception while writing video: ", e);
            return false;
        }

        return true;
    }

    /**
     * Q and later target the primary external volume explicitly; older versions use
     * EXTERNAL_CONTENT_URI. The insert may return null.
     */
    public static Uri addVideo(Context context, ContentValues values) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = context.getContentResolver()
                    .insert(contentUri, values);
        } else {
            uri = context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }
}
