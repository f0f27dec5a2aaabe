/*
 * Static helpers that override the pending activity transition with one of two push animation
 * pairs. Callers invoke them right after startActivity or finish, which is when Android applies
 * such an override. A null activity is ignored.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.app.Activity;

import com.drarorel.dossier.R;

/**
 *   界面跳转动画效果
 */

public class TransitionUtility
{

    /**
     * 向右推进动画
     * @param activity 传入ACTIVITY再动画之间的切换
     */
    public static void RightPushInTrans(Activity activity)
    {
        if (null == activity) {
            return;
        }
        activity.overridePendingTransition(R.anim.common_push_left_in, R.anim.common_push_left_out);
    }
    

    /**
     * 向右推进动画或向左推进动画（由方向控制）
     *
     * @param activity  传入ACTIVITY再动画之间的切换
     * @param direction 动画推进方向
     */
    public static void pushInTrans(Activity activity, boolean direction)
    {
        // true selects RightPushInTrans and false selects LeftPushInTrans.
        if (direction)
        {
            RightPushInTrans(activity);
        }
        else
        {
            LeftPushInTrans(activity);
        }
    }

    /**
     * 向左推进动画
     * @param activity 传入ACTIVITY再动画之间的切换
     */
    public static void LeftPushInTrans(Activity activity)
    {
        if (null == activity) {
            return;
        }
        activity.overridePendingTransition(R.anim.common_push_right_in, R.anim.common_push_right_out);
    }    
}
