/*
 * Extends the engine's image plugin with a free-storage check, a camera-permission gate for one
 * function, and a "selectPatientPicture" action that opens the native patient picture list. exec
 * first refuses every call with a false JS callback when less than 500 MB of external storage is
 * free. The gated function reaches the base plugin only after the camera permission is granted;
 * every other function goes to it at once. The selectPatientPicture dispatch runs afterwards.
 */
package com.seltetro.views.webview;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.patient.recordlist.picture.recordList.PictureRecordListActivity;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.util.MemoryUtil;
import com.obleren.R;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

public class MedclipsImagePlugin extends XSLImagePlugin {

    public MedclipsImagePlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    private static final String SELECT_PATIENT_PICTURE = "selectPatientPicture";

    @Override
    public void exec(String callbackId, String function, String params) {
        // The free byte count is converted to megabytes before comparing with 500.
        if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500) {
            XToast.makeText(activity, "手机剩余存储不足，请先整理存储空间。").show();
            engine.invokeJsCallback(callbackId, false, "");
            return;
        }

        // 需要相机权限的功能先申请权限
        if (function.hashCode() == 1018096247) {
            // On denial the page's callback gets false and the base plugin is never called; on
            // grant the original arguments are forwarded unchanged.
            XPermissionUtils.checkAndRequestCameraPermission(engine.getActivity(), new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    MedclipsImagePlugin.super.exec(callbackId, function, params);
                }

                @Override
                public void onDenied() {
                    Toast.makeText(activity, activity.getString(R.string.request_camera_authority), Toast.LENGTH_SHORT).show();
                    engine.invokeJsCallback(callbackId, false, "");
                }
            });
        } else {
            super.exec(callbackId, function, params);
        }

        // Runs on every call that passes the storage check, after the base plugin was called or
        // the permission request was started.
        switch (function) {
            case SELECT_PATIENT_PICTURE:
                selectPatientPicture(callbackId, params);
                break;
        }

    }

    /**
     * params needs integer "limit" and "patientId", e.g. {"limit":9,"patientId":42}. A missing key
     * yields null, whose unboxing throws; like a parse failure, that is caught and logged, and
     * nothing opens.
     */
    private void selectPatientPicture(String callbackId, String params) {
        try {
            JSONObject json = JSONObject.parseObject(params);
            int limit = json.getInteger("limit");
            int patientId = json.getInteger("patientId");
            PictureRecordListActivity.start(activity, patientId, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
