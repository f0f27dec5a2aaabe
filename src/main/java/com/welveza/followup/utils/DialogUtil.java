/*
 * Static helpers that build and show the app's dialogs. Most go through the XAlert builder, one
 * goes through MaterialDialog, and two inflate custom layouts into a plain AlertDialog window.
 * Button clicks become calls on a caller-supplied callback; a null callback makes the click a
 * no-op here. The two-button confirm dialogs share getCommonAlert, which maps the left button to
 * cancel and the right to OK. The public wrappers around it differ only in labels and in whether
 * the dialog may be cancelled. Clicks in the custom layouts are also reported to the Sensors Data
 * auto-track helper.
 */
package com.welveza.followup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.model.CommonInputDialogCallback;
import com.welveza.followup.model.LoginAccessDialog;
import com.obleren.xDesign.alert.InternalListCallback;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;

public class DialogUtil {

    /**
     * 带图片的登录提示AlertDialog
     *
     * @param loginAccessDialog （picture 图片， title 标题， content 说明）
     */
    public static void showPicLoginDialog(final Context context,
                                          final LoginAccessDialog loginAccessDialog) {
        // Inflated with a null parent, so the root's layout params are not applied. The view later
        // becomes the whole window content.
        View view = LayoutInflater.from(context).inflate(
                R.layout.fu_layout_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // The window content is set only after show(), because AlertDialog builds its own layout
        // on first show and would otherwise replace this view.
        dialog.getWindow().setContentView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageId);
        // getPicture() is used directly as a drawable resource id.
        imageView.setImageResource(loginAccessDialog.getPicture());
        TextView title = (TextView) view.findViewById(R.id.title_tv);
        TextView content = (TextView) view.findViewById(R.id.content_tv);
        title.setText(loginAccessDialog.getTitle());
        content.setText(loginAccessDialog.getContent());
        view.findViewById(R.id.close_tv).setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.login_tv).setOnClickListener(v -> {
            dialog.dismiss();
            // The context must be an Activity; any other Context type fails this cast when the
            // login button is pressed. The dialog is dismissed before navigating.
            UserSystemUtil.goToLoginActivity((Activity) context);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Uses the standard cancel and OK labels and delegates to the full overload, so the dialog is
     * cancellable and the left button maps to cancel.
     */
    public static void showCommonDialog(final Context context,
                                        String title, String message, final CommonDialogCallback callback) {
        showCommonDialog(context, title, message,
                context.getString(R.string.common_cancel),
                context.getString(R.string.common_ok), callback);
    }

    public static void showDeleteDialog(final Context context,
                                        String title, String message, final CommonDialogCallback callback) {

        // When only the message has text, it is promoted to the title and the message is cleared.
        // For example, title "" and message "Remove item?" show "Remove item?" as the title with
        // no body.
        if (StringUtils.isBlank(title) && !StringUtils.isBlank(message)) {
            title = message;
            message = null;
        }
        // In the delete-confirm style the left button is the one that confirms, so it calls
        // onOKButtonClick. The right handler is empty, so onCancelButtonClick is never called from
        // this dialog.
        XAlert.create(context).setDeleteConfirmStyle(title, message, new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {
                if (null == callback) {
                    return;
                }
                callback.onOKButtonClick();
            }

            @Override
            public void onRightButtonClick(String... numbers) {

            }
        }).setCancellable(true).show();
    }

    public static void showCommonDialog(final Context context, String title,
                                        String message, String leftButtonText, String rightButtonText,
                                        final CommonDialogCallback callback) {

        XAlert alert = getCommonAlert(context, title, message, leftButtonText, rightButtonText, callback);
        alert.setCancellable(true);
        alert.show();
    }

    /**
     * Light-themed MaterialDialog in which the title, the body and each button appear only when
     * the matching string is non-empty. For example, an empty negativeBtn gives a single positive
     * button. The shown dialog is returned so the caller can dismiss it.
     */
    public static Dialog showCommonDialogM(final Context context, String title,
                                           String message, String negativeBtn, String positiveBtn,
                                           final CommonDialogCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).theme(Theme.LIGHT);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message);
        }
        if (!TextUtils.isEmpty(negativeBtn)) {
            builder.negativeText(negativeBtn).negativeColorRes(R.color.cancel_btn);
            builder.onNegative((dialog, which) -> {
                if (callback != null) {
                    callback.onCancelButtonClick();
                }
            });
        }
        if (!TextUtils.isEmpty(positiveBtn)) {
            builder.positiveText(positiveBtn).positiveColorRes(R.color.confirm_btn);
            builder.onPositive((dialog, which) -> {
                if (callback != null) {
                    callback.onOKButtonClick();
                }
            });
        }
        return builder.show();
    }

    /**
     * Same as the full showCommonDialog, except the alert cannot be cancelled, so the user has to
     * pick a button.
     */
    public static void showUnCancelDialog(final Context context, String title,
                                          String message, String leftButtonText, String rightButtonText,
                                          final CommonDialogCallback callback) {
        XAlert alert = getCommonAlert(context, title, message, leftButtonText, rightButtonText, callback);
        alert.setCancellable(false);
        alert.show();
    }

    /**
     * Builds the positive-style alert without showing it; callers set cancellability and then call
     * show().
     */
    private static XAlert getCommonAlert(final Context context, String title,
                                         String message, String leftButtonText, String rightButtonText,
                                         final CommonDialogCallback callback) {
        // Same title promotion as in showDeleteDialog, so a message-only alert shows its text as
        // the title.
        if (StringUtils.isBlank(title) && !StringUtils.isBlank(message)) {
            title = message;
            message = null;
        }
        XAlert alert = XAlert.create(context).setPositiveStyle(title, message,
                leftButtonText, rightButtonText, new XAlertCallback() {
                    // Left maps to cancel and right to OK; the varargs passed to the right button
                    // are ignored.
                    @Override
                    public void onLeftButtonClick() {
                        if (null == callback) {
                            return;
                        }
                        callback.onCancelButtonClick();
                    }

                    @Override
                    public void onRightButtonClick(String... numbers) {
                        if (null == callback) {
                            return;
                        }
                        callback.onOKButtonClick();
                    }
                });
        return alert;
    }

    /**
     * Single-button tip titled with the common tips string and an acknowledge label. Both click
     * handlers are empty.
     */
    @Deprecated
    public static void showMsgTips(final Context context, String message) {
        XAlert alert = XAlert.create(context)
                .setHinteStyle(context.getString(R.string.common_title_of_tips), message, context.getString(R.string.common_i_know), new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                    }

                    @Override
                    public void onRightButtonClick(String... numbers) {

                    }
                });
        alert.setCancellable(true);
        alert.show();
    }


    /**
     * Same tip as showMsgTips, but the button uses the common OK label.
     */
    public static void showCommonMsgTips(final Context context, String message) {
        XAlert alert = XAlert.create(context)
                .setHinteStyle(context.getString(R.string.common_title_of_tips), message, context.getString(R.string.common_ok), new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                    }

                    @Override
                    public void onRightButtonClick(String... numbers) {

                    }
                });
        alert.setCancellable(true);
        alert.show();
    }


    /**
     * editTextType, the hint and the initial content go straight to XAlert. cancelable decides
     * whether the dialog may be closed without pressing a button.
     */
    public static void showInputDialog(final Context context, String title,
                                       String message, String leftButtonText, String rightButtonText,
                                       int editTextType, String editTextHint, String editTextContent, boolean cancelable,
                                       final CommonInputDialogCallback callback) {

        XAlert alert = XAlert.create(context).setInputStyle(title, message,
                leftButtonText, rightButtonText, true, editTextType, editTextHint, editTextContent, new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (null == callback) {
                            return;
                        }
                        callback.onCancelButtonClick();
                    }

                    @Override
                    public void onRightButtonClick(String... contents) {
                        if (null == callback) {
                            return;
                        }
                        // Only the first value in contents is forwarded as the entered text.
                        callback.onOKButtonClick(contents[0]);
                    }
                });
        alert.setCancellable(cancelable);
        alert.show();
    }

    /**
     * Loads a string-array resource, copies it into a CharSequence list for setItems, and shows a
     * cancellable titled list. The XAlert returned by show() is handed back to the caller.
     */
    public static XAlert showMenuDialog(final Context context, int titleId, int menuItemsId, final InternalListCallback callback) {
        String[] items = context.getResources().getStringArray(menuItemsId);
        ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();
        for (String item : items) {
            itemList.add(item);
        }
        return XAlert.create(context).setTitle(context.getResources().getString(titleId)).setItems(itemList, callback).setCancellable(true).show();
    }

    /**
     * Untitled variant of the list dialog that returns nothing.
     */
    public static void showMenuDialog(final Context context, int menuItemsId, final InternalListCallback callback) {
        String[] items = context.getResources().getStringArray(menuItemsId);
        ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();
        for (String item : items) {
            itemList.add(item);
        }
        XAlert.create(context).setItems(itemList, callback).setCancellable(true).show();
    }

    public static void showClosePatientConsultDialog(final Context context, String patientName, String doctorName) {
        View view = LayoutInflater.from(context).inflate(R.layout.fu_weixintips_dialog_layout, null);
        // Uses the dialog1 style. As in showPicLoginDialog, the content view is set only after
        // show().
        final Dialog dialog = new AlertDialog.Builder(context, R.style.dialog1).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tvContent = ((TextView) view.findViewById(R.id.weixintips_dialog_title));
        TextView tvTips = ((TextView) view.findViewById(R.id.weixintips_dialog_content));
        // A null or empty name is replaced by literal brace-wrapped placeholder text, so the
        // message never shows a blank name.
        patientName = TextUtils.isEmpty(patientName) ? "{患者姓名}" : patientName;
        doctorName = TextUtils.isEmpty(doctorName) ? "{医生姓名}" : doctorName;
        // The patient name fills the %s of the explanatory title, and the doctor name is
        // concatenated into the sample system reply shown below it.
        String tipsTitle = String.format("%s已加入随访，关闭接受患者咨询，将不能收到患者发送的消息，但您仍可以收到患者发送的量表数据。", patientName);
        String tipsContent = "系统提示：您好，" + doctorName + "医生没有上线，不能回复您的问题，如果病情紧急，请尽快到医院就诊。";
        tvContent.setText(tipsTitle);
        tvTips.setText(tipsContent);
        view.findViewById(R.id.weixintips_dialog_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Confirm dialog that uses the number as its message. Only the OK button dials through
     * LoadSysSoft and records a click event; cancel does nothing.
     */
    public static void showCallDialog(Context context, String number) {
        DialogUtil.showCommonDialog(context, context.getString(R.string.followup_call_title), number, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                LoadSysSoft.callPhone(number);
                MedChartDataAnalyzer.trackClick("直接拨打浮层", "确认拨打患者电话");
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
    }

    /**
     * 显示无网络提示对话框
     */
    public static void showInternetSettingDialog(final Context context) {
        // Uses the hint overload without a button label. The right button starts the system
        // settings screen from the given context via Settings.ACTION_SETTINGS, and the left button
        // does nothing.
        XAlert.create(context).setHinteStyle(context.getString(R.string.user_center_dialog_tips),
                context.getString(R.string.common_check_network_failed), new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... numbers) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onLeftButtonClick() {
                    }
                }).setCancellable(true).show();
    }

    public interface ShareInviteCodeDialogCallback {
        public void onShareWeChatClick();

        public void onShareFriendGroupClick();
    }
}
