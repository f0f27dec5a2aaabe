/*
 * Handles a tap on an item in the user's content lists. Items with an empty URL are ignored. An
 * "external" item opens through the app scheme router when its action type is "8" and through the
 * web view otherwise. Any other action is passed to the Flutter side by calling the cloud plugin's
 * "flutter_navigator" method with the URL and isRoot set to true.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.idlefish.flutterboost.FlutterBoost;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.HashMap;

public class UserInfoItemListener implements UserInfoViewListener {
    @Override
    public void userInfoItemClick(Context context, UserInfoResultViewModel model, int position) {
        String url = model.getUrl();
        // A null or empty URL ends handling before any field of the model is checked.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int viewCount = 0;
        if (model.getStatistics() != null) {
            viewCount = model.getStatistics().getViewCount();
        }
        if (model.getAction().equals("external")) {
            if (model.getActionType().equals("8")) {
                XSLScheme.go(context, model.getUrl());
            } else {
                MedclipsWebViewActivity.startCircleWebView(context, model.getUrl());
            }
        } else {
            // These are the arguments of the Flutter navigator call. isRoot is always true on this
            // path.
            HashMap<Object, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("isRoot", true);
            ((XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class)).invokeMethod("flutter_navigator",params,null);
        }
    }
}
