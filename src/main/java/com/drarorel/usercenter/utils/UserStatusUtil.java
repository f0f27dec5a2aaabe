package com.drarorel.usercenter.utils;

import android.app.Activity;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.views.UserCenterDialog;

public class UserStatusUtil {

    /**
     * True when the signed-in user's profile is complete. Otherwise the user is asked to complete
     * it and false is returned.
     */
    public static boolean checkUserStatus(final Activity activity) {
        if (UserSystem.isUserInfoComplete(activity)) {
            return true;
        }
        new UserCenterDialog().showCommonDialog(activity, "提示", "请先完善个人信息", "取消", "去完善",
                () -> UserSystem.goToUserInfoEditActivity(activity));
        return false;
    }
}
