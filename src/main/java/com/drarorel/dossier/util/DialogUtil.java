/*
 * Builds and shows the app's dialogs. Most go through the XAlert library, while the login and
 * invite-code dialogs inflate a custom layout into a plain AlertDialog. XAlert button callbacks
 * are turned into CommonDialogCallback or CommonInputDialogCallback calls, and a null callback
 * makes those buttons simply close. The delete dialog and the dialogs built by getCommonAlert
 * promote a non-blank message to the title when the title is blank. On the custom layouts, click
 * handlers dismiss first, then act, then report the click to analytics.
 */
package com.drarorel.dossier.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonInputDialogCallback;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.alert.InternalListCallback;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;

/**
 * 描述: 对话框工具类
 *
 */

public class DialogUtil {
    /**
     * 分享邀请码弹框的回调
     */
    public interface ShareInviteCodeDialogCallback {
        /**
         * Called after the invite dialog has already been dismissed, as is onShareWeChatClick.
         */
        void onShareFriendGroupClick();
        void onShareWeChatClick();
    }

    /**
     * The context must be an Activity, because the login button casts it before opening the login
     * screen.
     */
    public static void showPicLoginDialog(Context context, LoginAccessDialog loginAccessDialog) {
        View dialogView = View.inflate(context,R.layout.layout_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // show() comes first because AlertDialog installs its own layout when first shown; setting
        // the window content afterwards replaces that layout with the custom view.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        ImageView iv =dialogView.findViewById(R.id.imageId);
        TextView title = dialogView.findViewById(R.id.title_tv);
        TextView content = dialogView.findViewById(R.id.content_tv);
        TextView closeTv = dialogView.findViewById(R.id.close_tv);
        TextView login = dialogView.findViewById(R.id.login_tv);
        iv.setImageResource(loginAccessDialog.getPicture());
        title.setText(loginAccessDialog.getTitle());
        content.setText(loginAccessDialog.getContent());
        closeTv.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The dialog is dismissed before navigating to login.
        login.setOnClickListener(v -> {
            dialog.dismiss();
            UserSystemUtil.goToLoginActivity((Activity) context);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 弹框，提供确定和取消
     */
    public static void showCommonDialog(Context context, String title, String msg, CommonDialogCallback callback) {
        // The cancel text goes on the left button and the OK text on the right, matching
        // getCommonAlert's mapping of left to cancel and right to OK.
        showCommonDialog(context, title, msg, context.getString(R.string.common_cancel), context.getString(R.string.common_ok), callback);
    }

    public static void showDeleteDialog(Context context, String title, String msg, CommonDialogCallback callback) {
        // Example: title "" and msg "Delete this record?" become title "Delete this record?" and
        // msg null, so the text is not shown under an empty title.
        if (StringUtils.isBlank(title) && !StringUtils.isBlank(msg)) {
            title = msg;
            msg = null;
        }
        XAlert.create(context)
                .setDeleteConfirmStyle(title, msg, new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... results) {
                    }
                    @Override
                    public void onLeftButtonClick() {
                        // In the delete style the left button confirms and reaches
                        // onOKButtonClick. The right button does nothing, and onCancelButtonClick
                        // is never called.
                        if (callback == null) {
                            return;
                        }
                        callback.onOKButtonClick();
                    }
                })
                .setCancellable(true)
                .show();
    }

    /**
     * 弹框，需要提供标题、消息内容和按钮名称
     */
    public static XAlert showCommonDialog(Context context, String title, String msg, String leftBtnText, String rightBtnText,
                                         CommonDialogCallback callback) {
        // Returns the alert that show() gives back, so callers can keep a handle to it.
        XAlert alert = getCommonAlert(context, title, msg, leftBtnText, rightBtnText, callback);
        alert.setCancellable(true);
        return alert.show();
    }

    /**
     * 弹框，需要提供标题、消息内容和按钮名称
     */
    public static void showUnCancelDialog(Context context, String title, String msg, String negative, String positive, CommonDialogCallback callback) {
        XAlert alert = getCommonAlert(context, title, msg, negative, positive, callback);
        // Same as the cancellable variant except that setCancellable gets false, and nothing is
        // returned.
        alert.setCancellable(false);
        alert.show();

    }

    /**
     * Builds the alert but does not show it; callers set cancellability and call show().
     */
    private static XAlert getCommonAlert(Context context, String title, String msg, String negative, String positive, CommonDialogCallback callback) {
        // Same blank-title swap as showDeleteDialog, applied to both the cancellable and the
        // uncancellable variants.
        if (StringUtils.isBlank(title) && !StringUtils.isBlank(msg)) {
            title = msg;
            msg = null;
        }
        return XAlert.create(context)
                .setPositiveStyle(title, msg, negative, positive, new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        // A null callback makes both buttons plain closers.
                        if (callback == null) {
                            return;
                        }
                        callback.onCancelButtonClick();
                    }
                    @Override
                    public void onRightButtonClick(String... results) {
                        if (callback == null) {
                            return;
                        }
                        callback.onOKButtonClick();
                    }
                });
    }

    @Deprecated
    public static void showMsgTips(Context context, String msg) {
        // Differs from showCommonMsgTips only in the button text; both callbacks are empty, so the
        // button just closes the tip.
        XAlert.create(context)
                .setHinteStyle(context.getString(R.string.common_title_of_tips), msg,
                        context.getString(R.string.common_i_know), new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... results) {
                            }
                            @Override
                            public void onLeftButtonClick() {
                            }
                        })
                .setCancellable(true)
                .show();
    }

    public static void showCommonMsgTips(Context context, String msg) {
        XAlert.create(context)
                .setHinteStyle(context.getString(R.string.common_title_of_tips), msg,
                        context.getString(R.string.common_ok), new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... results) {
                            }

                            @Override
                            public void onLeftButtonClick() {
                            }
                        })
                .setCancellable(true)
                .show();
    }

    /**
     * 单行输入框弹框,需要提供输入框标题、备注、提示语、输入框内容、输入框长度、确定按钮、取消按钮以及是否可取消
     */

    public static void showInputDialog(Context context, String inputTitle, String remark, String hint, String inputHint,
                                       int maxLength, String okBtnName, String cancelBtnName, boolean isDismiss, CommonInputDialogCallback callback) {

        // isDismiss goes straight to setCancellable. The OK handler forwards only results[0], the
        // first value XAlert delivers, to the callback.
        XAlert.create(context)
                .setInputStyle(inputTitle, remark, hint, inputHint,
                        true,
                        maxLength, okBtnName, cancelBtnName, new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                                if (callback == null) {
                                    return;
                                }
                                callback.onCancelButtonClick();
                            }

                            @Override
                            public void onRightButtonClick(String... results) {
                                if (callback == null) {
                                    return;
                                }
                                callback.onOKButtonClick(results[0]);
                            }
                        }).setCancellable(isDismiss).show();

    }

    // 带标题的菜单弹框，菜单项来自字符串数组资源
    public static XAlert showMenuDialog(Context context, int title, int itemsList, final InternalListCallback callback) {
        // The array items are copied into an ArrayList<CharSequence> because setItems takes a
        // CharSequence list.
        String[] items = context.getResources().getStringArray(itemsList);
        ArrayList<CharSequence> charList = new ArrayList<>();
        for (String item : items) {
            charList.add(item);
        }
        // Returns the shown alert, unlike the untitled overload below, which returns nothing.
        return XAlert.create(context)
                .setTitle(context.getResources().getString(title))
                .setItems(charList, callback)
                .setCancellable(true)
                .show();
    }
    // 无标题的菜单弹框，菜单项来自字符串数组资源
    public static void showMenuDialog(Context context, int itemsList, final InternalListCallback callback) {
        String[] items = context.getResources().getStringArray(itemsList);
        ArrayList<CharSequence> charList = new ArrayList<>();
        for (String item : items) {
            charList.add(item);
        }
        XAlert.create(context)
                .setItems(charList, callback)
                .setCancellable(true)
                .show();
    }

    public static void showShareInviteDialog(Context context, String code, ShareInviteCodeDialogCallback callback) {
        View dialogView = View.inflate(context, R.layout.dialog_share_invite, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // Same show-then-setContentView order as showPicLoginDialog, for the same reason.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);

        TextView tvCode = dialogView.findViewById(R.id.invite_code);
        tvCode.setText(code);
        ImageView ivClose = dialogView.findViewById(R.id.share_invite_close_dialog);
        Button btnFriendGroup = dialogView.findViewById(R.id.share_invite_friend_group);
        TextView tvFriend = dialogView.findViewById(R.id.share_invite_weChat);

        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The share buttons dismiss before calling back and report the click to analytics whether
        // or not a callback was given.
        btnFriendGroup.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            callback.onShareFriendGroupClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvFriend.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            callback.onShareWeChatClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public static void showCallDialog(final Context context, final String phoneNumber){
        // The phone number is the message under a non-blank title, so no title swap happens.
        // Confirming dials through LoadSysSoft and logs an analytics event, and cancelling does
        // nothing.
        DialogUtil.showCommonDialog(context, context.getString(R.string.followup_call_title), phoneNumber, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                LoadSysSoft.callPhone(phoneNumber);
                MedChartDataAnalyzer.trackClick("直接拨打浮层","确认拨打患者电话");
            }

            @Override
            public void onCancelButtonClick() {}
        });
    }

    public static void showInternetSettingDialog(final Context context) {
        XAlert.create(context)
                .setHinteStyle(context.getString(R.string.user_center_dialog_tips),
                        context.getString(R.string.common_check_network_failed), new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... results) {
                                // Opens the system Settings screen. The intent carries no
                                // FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an
                                // Activity.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                context.startActivity(intent);
                            }
                            @Override
                            public void onLeftButtonClick() {
                            }
                        })
                .setCancellable(true)
                .show();
    }
}
