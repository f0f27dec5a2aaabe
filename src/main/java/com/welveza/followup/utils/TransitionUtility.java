/*
 * Sets paired slide animations for an Activity's next transition; as with any
 * overridePendingTransition call, it takes effect when made right after startActivity or finish,
 * and a null activity is ignored.
 */
package com.welveza.followup.utils;

import android.app.Activity;

import com.welveza.followup.R;

/**
 * Activity 跳转动画类
 */
public class TransitionUtility {

  /**
   * 右推效果 新页面进入时从右边进入，退出时从左边退出
   */
  public static void RightPushInTrans(Activity activity) {
    if (null == activity) {
      return;
    }

    activity.overridePendingTransition(R.anim.common_push_left_in,
      R.anim.common_push_left_out);
  }

  /**
   * 左推效果 新页面进入时从左边进入，退出时从右边退出
   */
  public static void LeftPushInTrans(Activity activity) {
    if (null == activity) {
      return;
    }

    activity.overridePendingTransition(R.anim.common_push_right_in,
      R.anim.common_push_right_out);
  }

}
