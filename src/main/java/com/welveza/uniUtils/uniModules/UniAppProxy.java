/*
 * Registers three native modules with the uni-app engine when the host application is created:
 * analytics, navigation and upload. Each uses the plugin name that the module itself declares, so
 * JavaScript in the mini program can require it by that name.
 */
package com.welveza.uniUtils.uniModules;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class UniAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        // registerModule can throw WXException. A throw skips every registration after the failing
        // one and logs "false".
        try {
            // 打点框架模块
            boolean initSensorsdata =
                    UniSDKEngine.registerModule(
                            UniSensorsAnalyticsModule.UNI_SENSORS_PLUGIN,
                            UniSensorsAnalyticsModule.class);
            // Navigator 模块
            boolean initNavigator =
                    UniSDKEngine.registerModule(
                            UniNavigatorModule.UNI_NAVIGATOR_PLUGIN,
                            UniNavigatorModule.class);
            //上传模块
            boolean uniUpload =
                    UniSDKEngine.registerModule(
                            UniUploadModule.UNI_UPLOAD_PLUGIN,
                            UniUploadModule.class);
            // Logs the three results joined without separators, e.g. "truetruefalse" when only the
            // upload module failed to register.
            Log.i("isRegister******", initSensorsdata + String.valueOf(initNavigator) + String.valueOf(uniUpload));
        } catch (WXException e) {
            e.printStackTrace();
            Log.i("isRegister******", "false");
        }
    }

    /**
     * Nothing is registered in sub-processes.
     */
    @Override
    public void onSubProcessCreate(Application application) {

    }
}
