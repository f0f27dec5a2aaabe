package com.drarorel.usercenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.usercenter.activities.UserCenterWebActivity;

import rx.Observable;

/**
 * Entry points of the newer user centre: identity certification and the revenue (wallet, coins,
 * bank card) pages, which the user centre serves as web pages.
 */
public class NewUserSystem {

    public static Observable<String> getAuthStatus(Activity activity) {
        return UserSystem.getAuthStatus(activity);
    }

    public static String getFullName(Activity activity) {
        return UserSystem.getFullName(activity);
    }

    public static void goToLoginActivity(Activity activity) {
        UserSystem.goToLoginActivity(activity);
    }

    public static void goToIdentityAuthActivity(Context context) {
        UserCenterWebActivity.go(context, "/h5/identity");
    }

    /**
     * Certification asked for by a project; excludeProjectId names a project whose own check does
     * not apply.
     */
    public static void goToIdentityAuthActivity(Context context, String projectId, String excludeProjectId) {
        Uri.Builder builder = Uri.parse("/h5/identity").buildUpon();
        if (!TextUtils.isEmpty(projectId)) {
            builder.appendQueryParameter("projectId", projectId);
        }
        if (!TextUtils.isEmpty(excludeProjectId)) {
            builder.appendQueryParameter("excludeProjectId", excludeProjectId);
        }
        UserCenterWebActivity.go(context, builder.build().toString());
    }

    public static void goToCertificationCardView(Context context) {
        UserCenterWebActivity.go(context, "/h5/identity/card");
    }

    public static void goToRevenue(Context context) {
        UserCenterWebActivity.go(context, "/h5/revenue");
    }

    public static void goToRevenueDetail(Context context) {
        UserCenterWebActivity.go(context, "/h5/revenue/detail");
    }

    public static void goToRevenueBalanceDetail(Context context, String orderNo) {
        UserCenterWebActivity.go(context, Uri.parse("/h5/revenue/balance").buildUpon()
                .appendQueryParameter("orderNo", orderNo == null ? "" : orderNo).build().toString());
    }

    public static void goToRevenueBindBankCard(Context context) {
        UserCenterWebActivity.go(context, "/h5/revenue/bankcard");
    }

    public static void goToRevenueIdCard(Context context) {
        UserCenterWebActivity.go(context, "/h5/revenue/idcard");
    }

    public static void goToXslcoinPage(Context context) {
        UserCenterWebActivity.go(context, "/h5/xslcoin");
    }

    public static void goToXslcoinDetail(Context context) {
        UserCenterWebActivity.go(context, "/h5/xslcoin/detail");
    }
}
