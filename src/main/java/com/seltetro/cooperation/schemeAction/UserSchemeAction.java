/*
 * Handles user-host URIs: /userAuth opens the identity authentication screen with the projectId
 * and excludeProjectId query parameters, each null when absent, and other paths do nothing. The
 * context must be an Activity because it is cast before the call.
 */
package com.seltetro.cooperation.schemeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.drarorel.usercenter.UserSystem;
import com.obleren.xDesign.scheme.SchemeAction;

public class UserSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "user";
    private static final String URI_PATH_USER_AUTH = "/userAuth";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_USER_AUTH.equals(path)) {
            String projectId = uri.getQueryParameter("projectId");
            String excludeProjectId = uri.getQueryParameter("excludeProjectId");
            UserSystem.goToIdentityAuthActivity((Activity) context, projectId, excludeProjectId);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
