/*
 * Chains runtime permission requests through XPermissionUtils, asking for each permission only
 * after the previous one has been granted. Storage is always requested first, followed by camera
 * and/or audio depending on the entry point. The caller's callback gets onGranted once the last
 * request in the chain is granted. The first denial calls onDenied, and no later permission in
 * that chain is requested.
 */
package com.welveza.utils;

import android.app.Activity;

import com.obleren.xDesign.permission.XPermissionUtils;

public class PermissionUtils {
    //依次申请存储、相机、录音权限，全部授权才回调 onGranted
    public static void checkStorageAndCameraAndAudio(Activity context, PermissionCallback callback) {
        XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                // Nested inside storage's onGranted, so camera is requested only after storage is
                // granted, and audio only after camera.
                XPermissionUtils.checkAndRequestCameraPermission(context, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        XPermissionUtils.checkAndRequestRecordAudioPermission(context, new XPermissionUtils.XPermissionCallback() {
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

                    @Override
                    public void onDenied() {
                        callback.onDenied();
                    }
                });
            }

            @Override
            public void onDenied() {
                // Storage denied: neither camera nor audio is requested.
                callback.onDenied();
            }
        });

    }

    /**
     * Same chain as above without the audio step: storage, then camera.
     */
    public static void checkStorageAndCamera(Activity context, PermissionCallback callback) {
        XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestCameraPermission(context, new XPermissionUtils.XPermissionCallback() {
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

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });

    }

    /**
     * Storage, then audio; camera is not requested.
     */
    public static void checkStorageAndAudio(Activity context, PermissionCallback callback) {
        XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {

                XPermissionUtils.checkAndRequestRecordAudioPermission(context, new XPermissionUtils.XPermissionCallback() {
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

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });

    }

    /**
     * Receives the result of a whole chain, not of each single permission.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
