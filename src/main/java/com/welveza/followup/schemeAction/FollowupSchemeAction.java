/*
 * Handles deep links on the followup host by sending the URI path to the matching screen: chat,
 * the project's patient-education library, or a QR-code page. getHostName supplies the host this
 * handler answers to. doAction reads only the path and the query parameters.
 */
package com.welveza.followup.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.welveza.followup.FollowupQrCodeActivity;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.utils.StringUtils;
import com.obleren.xDesign.scheme.SchemeAction;

public class FollowupSchemeAction implements SchemeAction{
    public static final String URI_HOST_NAME = "followup";
    public static final String URI_PATH_OPEN_CHAT = "/open";
    public static final String URI_PATH_OPEN_EDULIB = "/openPatientEduLibrary";
    public static final String URI_PATH_QRCODE = "/qRCode";
    public static final String URI_PATH_PROJECT_QRCODE = "/projectQRCode";
    public static final String URI_PATH_GROUP_QRCODE = "/groupQRCode";
    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        // Paths not listed here are ignored, and nothing happens.
        switch (path) {
            case URI_PATH_OPEN_CHAT:
                FollowupChatPlusActivity.go(context, uri.getQueryParameter("followupMessageKey"));
                break;
            case URI_PATH_OPEN_EDULIB:
                FollowupPatientEducationListActivity.goPatientEducation4Project(context, uri.getQueryParameter("projectId"),null);
                break;
            // All three QR-code paths open the same screen with the same parameters.
            case URI_PATH_QRCODE:
            case URI_PATH_PROJECT_QRCODE:
            case URI_PATH_GROUP_QRCODE:
                String groupId = uri.getQueryParameter("groupId");
                // A missing or blank groupId becomes 0. Otherwise the value must be numeric, since
                // Integer.valueOf throws on text such as "abc"; for example, groupId=12 gives 12.
                int _groupId=StringUtils.isBlank(groupId) ? 0 : Integer.valueOf(groupId);
                FollowupQrCodeActivity.go(context,uri.getQueryParameter("projectId"), _groupId,0,uri.getQueryParameter("projectName"),null,uri.getQueryParameter("groupName"),uri.getQueryParameter("groupDescription"),uri.getQueryParameter("groupAvatar"));
                break;
        }

    }
    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
