/*
 * Opens a uni-app mini program through the DCloud uni-MP SDK and initializes the SDK first when
 * needed. openFeedbackUniMp checks isInitialize: if the SDK is not ready, initUni starts it with
 * the capsule button enabled and calls openFeedback from the init callback; otherwise it calls
 * openFeedback directly. openFeedback packs the user-center credentials and an environment flag
 * into extraData and stores the returned handle in a static field. getFeedbackUniMP and closeUniMp
 * read that field.
 */
package com.welveza.uniUtils;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UniMpHelper {
    /**
     * App id passed to openUniMP; it selects which mini program is opened.
     */
    public static final String FEEDBACK_APP_ID = "__UNI__F2845E7";//反馈应用Id

    /**
     * Assigned only after openUniMP returns without throwing. It stays null before the first open,
     * and closeUniMp skips the close while it is null.
     */
    private static IUniMP feedbackUniMP;//反馈小程序

    public static IUniMP getFeedbackUniMP() {
        return feedbackUniMP;
    }


    /**
     * 打开反馈小程序
     */
    public static void openFeedbackUniMp() {
        if (!DCUniMPSDK.getInstance().isInitialize()) {//如果未初始化就执行一次初始化
            // Opening waits for the init callback so that it runs after initialize reports back;
            // the reported boolean is only logged, and openFeedback runs either way.
            initUni(b -> {
                Log.i("unimp", "onInitFinished----" + b);
                openFeedback();
            });
        } else {
            openFeedback();
        }
    }


    private static void openFeedback() {
        JSONObject object = new JSONObject();
        try {
            // The three user-center values travel as extraData for the mini program. For env, an
            // environment of "PRODUCT" in any letter case maps to "production"; any other value,
            // null included, maps to "development".
            object.put("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            object.put("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            object.put("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            // 传入环境变量,用以区分反馈线上和测试环境
            object.put("env",
                    "PRODUCT".equalsIgnoreCase(PropertyUtils.getEnvironmentUserCenter()) ? "production" : "development");

            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.extraData = object;
            feedbackUniMP = DCUniMPSDK.getInstance().openUniMP(XSLApplicationLike.getInstance(), FEEDBACK_APP_ID, configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化小程序
    public static void initUni(IDCUniMPPreInitCallback callback) {
        // If the SDK is already initialized this does nothing and the callback is never called, so
        // callers that rely on the callback must check isInitialize first, as openFeedbackUniMp
        // does.
        if (!DCUniMPSDK.getInstance().isInitialize()) {
            //定制悬浮球菜单
            MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");
            ArrayList<MenuActionSheetItem> sheetItems = new ArrayList<MenuActionSheetItem>();
            sheetItems.add(item);

            DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                    .setCapsule(true) // 开启胶囊按钮
                    .build();
            DCUniMPSDK.getInstance().initialize(
                    XSLApplicationLike.getInstance(),
                    config,
                    callback);

            // 监听胶囊按钮菜单点击实现
            DCUniMPSDK.getInstance().setCapsuleMenuButtonClickCallBack(sheetItemIndex -> {
                Log.e("unimp", sheetItemIndex + "胶囊点击了菜单按钮");
            });
        }
    }

    public static void closeUniMp() {
        // Closing before any open does nothing; the handle is not cleared after closing.
        if (null != feedbackUniMP) {
            feedbackUniMP.closeUniMP();
        }
    }
}
