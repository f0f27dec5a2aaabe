// Stand-in for uni-app's mini-program engine (DCloud uniMP SDK, a JS runtime host, not rebuilt).
// Plain: initialising succeeds, but there is no runtime, so openUniMP throws and no mini program opens.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private boolean initialized;
    private IMenuButtonClickCallBack menuCallback;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitialize() {
        return initialized;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public void setCapsuleMenuButtonClickCallBack(IMenuButtonClickCallBack callback) {
        menuCallback = callback;
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) throws Exception {
        throw new Exception("no uni-app runtime to open " + appId);
    }
}
