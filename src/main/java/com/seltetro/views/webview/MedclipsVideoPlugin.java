/*
 * Guards video calls from the page before handing them to XSLVideoPlugin. Any call is refused when
 * free external storage is under 500 MB: a toast is shown and the page's callback gets false with
 * an empty payload. One function, matched by its name's hash code, also needs storage, camera and
 * audio permission, and reaches the base only once they are granted. Every other function goes
 * straight to the base.
 */
package com.seltetro.views.webview;

import com.welveza.utils.PermissionUtils;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.util.MemoryUtil;
import com.obleren.xDesign.XToast;

public class MedclipsVideoPlugin extends XSLVideoPlugin {
    public MedclipsVideoPlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(final String callbackId, final String function, final String params) {
        // Available bytes are converted to megabytes before comparing, so for example 499.9 MB
        // free refuses the call while 500.0 MB lets it through.
        if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500.0) {
            XToast.makeText(MedclipsVideoPlugin.this.activity,
                    "手机剩余存储不足，请先整理存储空间。").show();
            engine.invokeJsCallback(callbackId, false, "");
            return;
        }

        switch (function.hashCode()) {
            // 该功能需先获取存储、相机和录音权限
            case 1490398260:
                PermissionUtils.checkStorageAndCameraAndAudio(engine.getActivity(),
                        new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Using the qualified super reaches the base implementation rather
                                // than this override, so the storage check and permission request
                                // are not run again.
                                MedclipsVideoPlugin.super.exec(callbackId, function, params);
                            }

                            @Override
                            public void onDenied() {
                                // A denied permission answers the pending callback with false, so
                                // the page is not left waiting.
                                engine.invokeJsCallback(callbackId, false, "");
                            }
                        });
                break;
            default:
                super.exec(callbackId, function, params);
                break;
        }
    }
}
