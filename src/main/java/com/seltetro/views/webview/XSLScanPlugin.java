/*
 * Handles the page's "scanCode" bridge call by asking for the camera permission and then the audio
 * permission, and opening the ZXing capture screen only when both are granted. The callback id of
 * the latest call is kept so it can be read back later through getCallbackId.
 */
package com.seltetro.views.webview;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.obleren.zxinglibrary.android.CaptureActivity;
import com.obleren.zxinglibrary.bean.ZxingConfig;

public class XSLScanPlugin extends XSLWebViewPlugin {
    private static final String SCAN_CODE = "scanCode";

    public static final int REQUEST_CODE_SCAN = 111;
    /**
     * Holds the id of the most recent exec call, of any method; it is overwritten by each new call
     * and starts as an empty string.
     */
    private String callbackId = "";

    public String getCallbackId() {
        return callbackId;
    }

    public XSLScanPlugin(XSLWebViewInterface xslWebView) {
        super(xslWebView);
    }

    @Override
    public String getPluginName() {
        return "XSLScanPlugin";
    }

    @Override
    public void exec(String callbackId, String method, String argv) {
        // Stored before the method is checked, so even an unknown method replaces the saved id.
        this.callbackId = callbackId;
        switch (method) {
            case SCAN_CODE:
                goScanActivity(argv);
                break;
        }
    }

    private void goScanActivity(String argv) {
        // The two permission requests are nested: the audio request starts only after the camera
        // is granted, and a denial at either step leaves the page with no scan screen.
        XPermissionUtils.checkAndRequestCameraPermission(activity, new XPermissionUtils.XPermissionCallback() {

            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestRecordAudioPermission(activity,
                        new XPermissionUtils.XPermissionCallback() {

                            @Override
                            public void onGranted() {
                                ZxingConfig config = new ZxingConfig();
                                // The album entry is hidden, so a code can only be scanned with
                                // the camera.
                                config.setShowAlbum(false);
                                config.setFullScreenScan(false);//全屏扫码
                                CaptureActivity.start(activity, config);
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }

            @Override
            public void onDenied() {

            }
        });
    }

}
