package com.welveza.followup.webview;

import android.widget.Toast;

import com.welveza.followup.R;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.obleren.base.permissions2.PermissionUtil;

/**
 * Puts one service behind the record-video permission and passes every other service through
 * unchanged.
 */
public class MedclipsVideoPlugin extends XSLVideoPlugin{

    public MedclipsVideoPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Override
    public void exec(final String callbackId, final String service, final String action) {

        // the camera request is recognised by the hash of its service name
        switch (service.hashCode()){
            // Any service whose hashCode equals this value is gated. Base exec runs only once
            // permission is granted; a denial shows a toast and answers the page with a failure.
            case 1490398260:
                PermissionUtil.checkRecordVideoPermission(engine.getActivity(), new PermissionUtil.onPermissionListener() {
                    @Override
                    public void onGranted() {
                        //do camera
                        MedclipsVideoPlugin.super.exec(callbackId, service, action);
                    }
                    @Override
                    public void onDenied() {
                        //申请权限
                        Toast.makeText(activity, activity.getString(R.string.request_camera_authority), Toast.LENGTH_SHORT).show();
                        engine.invokeJsCallback(callbackId, false, "");
                    }
                });


                break;
            default:
                // All other services go straight to base handling.
                super.exec(callbackId, service, action);
                break;
        }
    }
}
