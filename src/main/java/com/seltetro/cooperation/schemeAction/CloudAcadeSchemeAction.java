/*
 * Handles URIs whose host is cloudAcademy: for the /open path it asks the Flutter side, through
 * the plugin registered on the FlutterBoost engine, to navigate to the given url as a root page.
 * Other paths are ignored.
 */
package com.seltetro.cooperation.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.idlefish.flutterboost.FlutterBoost;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.xDesign.scheme.SchemeAction;

import java.util.HashMap;
import java.util.Map;

public class CloudAcadeSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "cloudAcademy";
    public static final String URI_PATH_OPEN = "/open";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_OPEN.equals(path)) {
            // The url is forwarded as read, so it is null when the query lacks it, and isRoot is
            // always true.
            Map params = new HashMap();
            String url = uri.getQueryParameter("url");
            params.put("url", url);
            params.put("isRoot", true);
            XSLCloudAcadePlugin xslCloudAcadePlugin = (XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class);
            xslCloudAcadePlugin.invokeMethod("flutter_navigator", params, null);
        }

    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
