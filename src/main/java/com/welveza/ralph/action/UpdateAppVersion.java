package com.welveza.ralph.action;

import android.app.Activity;
import android.util.Log;

import com.itgowo.httpclient.httpclient.HttpResponse;
import com.itgowo.httpclient.httpclient.onSimpleCallbackListener;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.welveza.ralphlib.Action;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgradeResult;
import com.welveza.ralphlib.module.RequestAppUpgrade;
import com.welveza.utils.UpgradeUtils;

/**
 * Task type 1: the back end tells the app a new version is out. The upgrade is looked up and,
 * when there is one, offered in the upgrade dialog.
 */
public class UpdateAppVersion implements Action {

    private static final String TAG = "UpdateAppVersion";

    @Override
    public void execute(Activity activity, String params) {
        RequestAppUpgrade request = new RequestAppUpgrade();
        request.setAppName(PackageUtil.getAppName(activity));
        request.setPlatform(UpgradeUtils.TASKMAN_PLATFORM);
        request.setDeviceId(UserCenterUtil.getSecurityId(activity));
        request.setVersionCode(com.welveza.utils.PackageUtil.getVersionCode());
        request.setVersion(com.welveza.utils.PackageUtil.getVersionName());
        TaskMan.findUpgradeInfo(request, new onSimpleCallbackListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AppUpgradeResult result = TaskMan.fromJson(response.getBodyStr(), AppUpgradeResult.class);
                if (result != null && result.getCode() == 200 && result.getData() != null) {
                    TaskMan.getHandler().post(() -> {
                        if (!activity.isFinishing()) {
                            UpgradeUtils.showUpgradeAlert(activity, result.getData());
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponse response, Exception e) {
                Log.e(TAG, "upgrade check", e);
            }
        });
    }
}
