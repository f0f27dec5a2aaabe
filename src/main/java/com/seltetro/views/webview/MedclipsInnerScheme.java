/*
 * Maps an in-app URI's host to a native screen. go reads the host, returns on an empty one, and
 * switches over six action names; hosts matching none of them do nothing. Feedback opens the mini
 * program after a storage and camera permission check, whatever its outcome. Home and profile open
 * main tabs 0 and 4, and login clears the static LOGIN_REGISTER_BACK_MAINTAB flag before showing
 * the login screen.
 */
package com.seltetro.views.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.usercenter.UserSystem;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.PermissionUtils;

public class MedclipsInnerScheme {

    /**
     * Hosts are matched exactly and case-sensitively by the switch in go.
     */
    public static final String ACTION_GO_FEEDBACK = "goFeedback";
    public static final String ACTION_GO_HOME_PAGE = "goHomePage";
    public static final String ACTION_GO_PROFILE = "goProfile";
    public static final String ACTION_GO_CREDIT_MARKET = "goCreditMarket";
    public static final String ACTION_LOGIN = "goLogin";
    public static final String ACTION_CERTIFY = "goCertify";


    /**
     * 按 uri 的 host 跳转到对应页面
     */
    public static void go(Activity activity, Uri uri) {
        // Only the host is read. Example: a URI with host goProfile opens main tab 4, while its
        // scheme and path are ignored.
        String action = uri.getHost();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case ACTION_GO_FEEDBACK:
                // Both callbacks open feedback, so it opens even when permission is denied; the
                // check only prompts the user first.
                PermissionUtils.checkStorageAndCamera(activity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        UniMpHelper.openFeedbackUniMp();
                    }

                    @Override
                    public void onDenied() {
                        UniMpHelper.openFeedbackUniMp();
                    }
                });


                break;
            case ACTION_GO_HOME_PAGE:
                // Tab index 0 with an empty third argument; the profile case below uses index 4.
                MainTabActivity.navigateToMainTab(activity, 0,"");
                break;
            case ACTION_GO_PROFILE:
                MainTabActivity.navigateToMainTab(activity, 4,"");
                break;
            case ACTION_GO_CREDIT_MARKET:
                XSLCreditActivity.go(activity);
                break;
            case ACTION_LOGIN:
                // The static flag on MainTabActivity is cleared before the login screen starts.
                MainTabActivity.LOGIN_REGISTER_BACK_MAINTAB = false;
                UserSystem.goToLoginActivity(activity);
                break;
            case ACTION_CERTIFY:
                UserSystem.goToIdentityAuthActivity(activity);
                break;
        }
    }
}
