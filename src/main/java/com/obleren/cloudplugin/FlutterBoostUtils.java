package com.obleren.cloudplugin;

import android.app.Application;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts FlutterBoost's engine and puts the app's two channels on it: the cloud academy channel
 * and the user channel. Native pages asked for by Flutter open through the app's scheme router.
 */
public class FlutterBoostUtils {

    public static void initFlutterBoost(Application application, XSLCloudAcadePluginInterface cloudAcade,
                                        XSLUserInfoPluginInterface userInfo) {
        XSLCloudAcadePlugin cloudAcadePlugin = new XSLCloudAcadePlugin(cloudAcade);
        XSLUserInfoPlugin userInfoPlugin = new XSLUserInfoPlugin(userInfo);
        FlutterBoost.instance().setup(application, new FlutterBoostDelegate() {
            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions options) {
                cloudAcade.pushNativePage(options.pageName());
            }

            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("url", options.pageName());
                arguments.put("isRoot", false);
                cloudAcadePlugin.invokeMethod("flutter_navigator", arguments, null);
            }
        }, engine -> {
            engine.getPlugins().add(cloudAcadePlugin);
            engine.getPlugins().add(userInfoPlugin);
        });
    }
}
