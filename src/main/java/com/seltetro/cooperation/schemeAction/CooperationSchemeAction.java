/*
 * Handles URIs whose host is cooperation: /open starts RNActivity, passing the projectId query
 * parameter when it is present, or starting it with no project when it is not. Other paths do
 * nothing.
 */
package com.seltetro.cooperation.schemeAction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welveza.cooperationRN.RNActivity;
import com.obleren.xDesign.scheme.SchemeAction;

public class CooperationSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "cooperation";
    public static final String URI_PATH_OPEN = "/open";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_OPEN.equals(path)) {
            String projectId = uri.getQueryParameter("projectId");

            // TextUtils.isEmpty treats both a missing parameter (null) and an empty value as no
            // project.
            if (TextUtils.isEmpty(projectId)) {
                RNActivity.start(context);
            } else {
                RNActivity.start(context, projectId);
            }
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
