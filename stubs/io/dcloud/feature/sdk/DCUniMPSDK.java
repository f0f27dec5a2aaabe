// Stand-in for uni-app's mini-program engine (DCloud uniMP SDK, a JS runtime host, not rebuilt).
// Plain: initialising runs the app's hooks named in assets/dcloud_uniplugins.json ("hooksClass", as the SDK
// does at start) and succeeds, but there is no runtime, so openUniMP throws and no mini program opens.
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
        try (java.io.InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            java.util.Scanner text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            org.json.JSONArray plugins = new org.json.JSONObject(text.hasNext() ? text.next() : "{}").optJSONArray("nativePlugins");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                String hooks = plugins.getJSONObject(i).optString("hooksClass");
                if (!hooks.isEmpty()) {
                    ((io.dcloud.feature.uniapp.UniAppHookProxy) Class.forName(hooks).newInstance())
                            .onCreate((android.app.Application) context.getApplicationContext());
                }
            }
        } catch (Exception e) {
            android.util.Log.w("DCUniMPSDK", "uni plugins", e);
        }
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
