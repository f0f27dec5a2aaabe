package com.obleren.xDesign.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.obleren.base.permissions2.PermissionUtil;

/**
 * Asks for the permissions of the camera, the microphone, the phone and the storage, and answers
 * through a callback once the user has decided (at once when they are already granted).
 */
public class XPermissionUtils {

    public interface XPermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void checkAndRequestCameraPermission(Context activity, XPermissionCallback callback) {
        request(activity, new String[]{Manifest.permission.CAMERA}, callback);
    }

    public static void checkAndRequestRecordAudioPermission(Context activity, XPermissionCallback callback) {
        request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
    }

    public static void checkAndRequestPhonePermission(Context activity, XPermissionCallback callback) {
        request(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, callback);
    }

    /**
     * Reading and writing shared storage; from Android 13 on, reading shared images and videos,
     * which is what storage permission still grants there.
     */
    public static void checkAndRequestStoragePermission(Context activity, XPermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            request(activity, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}, callback);
        } else {
            request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
        }
    }

    private static void request(Context activity, String[] permissions, final XPermissionCallback callback) {
        PermissionUtil.checkAndRequestPermission(activity, permissions, new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
    }
}
