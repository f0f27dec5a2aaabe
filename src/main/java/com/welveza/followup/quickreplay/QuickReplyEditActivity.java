/*
 * Screen for adding or editing one quick reply. It reads a QuickReplyItem and an edit flag from
 * the launching Intent, fills the title and content fields, and when the top bar's right button is
 * tapped it validates the text and posts the item to the server as JSON. onCreate runs initView
 * before initData and initListener, because both of those use the views that initView looks up. In
 * add mode the item first gets a new uid, creation time, user id and status and is sent with
 * "saveFastReply"; edit mode only replaces the text and sends "updateFastReply". A voice button
 * opens a speech recognizer whose results go into the content field at the cursor.
 */
package com.welveza.followup.quickreplay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.utils.ConstantData;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.customview.floatinglabeledittext.FloatingLabelEditText;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickReplyEditActivity extends BaseActivity {

    /**
     * Intent extra keys that go() writes and initData reads back.
     */
    public static final String SPEEDY_REPLY_IS_EDIT = "ReplyEdit";
    public static final String SPEEDY_REPLY_ITEM = "SpeedyReply";
    /**
     * Chooses the top bar title and which server action rightClick sends; it is false when the
     * extra is absent.
     */
    private boolean isEdit;
    /**
     * Created on the first voice tap and reused afterwards, so its listener is attached only once.
     */
    private USCRecognizerDialog recognizer;

    private FloatingLabelEditText replyContent;
    private EditText replyTitle;

    private Context context;

    /**
     * The item from the Intent. rightClick writes the edited text into this same object before
     * sending it, so it keeps that text even when the save fails.
     */
    private QuickReplyItem quickReply;
    private TopBarView topBarView;
    private ImageView voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_quick_reply_edit);
        // Must be set before initView, because initTopBar and dip2px read it.
        context = this;
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewUtil.closeKeyboard(context, replyContent);
    }

    /**
     * Starts this screen. The item must be non-null, otherwise initData shows a toast and finishes
     * at once; "source_page" carries the caller's simple class name.
     */
    public static void go(Context context, boolean isEdit, QuickReplyItem item) {
        Intent intent = new Intent(context, QuickReplyEditActivity.class);
        intent.putExtra(SPEEDY_REPLY_IS_EDIT, isEdit);
        intent.putExtra(SPEEDY_REPLY_ITEM, item);
        intent.putExtra("source_page", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    private void initView() {
        initTopBar();
        replyContent = (FloatingLabelEditText) findViewById(R.id.speedy_reply_edit_content);
        replyContent.setSingleLine(false);
        replyContent.setLineSpacingExtra(ScreenUtil.dip2px(context, 4));
        replyTitle = (EditText) findViewById(R.id.speedy_reply_edit_title);
        voice = (ImageView) findViewById(R.id.speedy_reply_edit_voice_content);
    }

    private void initTopBar() {
        topBarView = (TopBarView) findViewById(R.id.speedy_reply_edit_top_bar);
        topBarView.setLeftIConInvisible(false, context);
        topBarView.setRightText(getString(R.string.common_save));
        topBarView.setLeftText(getString(R.string.back_cancel));
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing item ends the screen, and the return keeps the code below from calling
        // getContent on null.
        quickReply = intent.getParcelableExtra(SPEEDY_REPLY_ITEM);
        if (quickReply == null) {
            showToast(getString(R.string.page_initialization));
            finish();
            return;
        }
        String content = quickReply.getContent();
        String title = quickReply.getTitle();
        isEdit = intent.getBooleanExtra(SPEEDY_REPLY_IS_EDIT, false);
        // The fields are filled only when at least one of the two values is non-blank; otherwise
        // they keep their layout defaults.
        if (StringUtils.isNotBlank(content) || StringUtils.isNotBlank(title)) {
            replyContent.setInputWidgetText(content);
            replyTitle.setText(title);
        }
        if (isEdit) {
            topBarView.setTitle(getString(R.string.followup_speedy_reply_edit_reply));
        } else {
            topBarView.setTitle(getString(R.string.followup_speedy_reply_add_reply));
        }
    }

    private void initListener() {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // The network check runs before any validation, so an offline tap shows only the
                // network toast.
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(R.string.tipinfo_network_notfound);
                    return;
                }
                String replyContentStr = replyContent.getInputWidgetText().toString();
                String replyTitleStr = replyTitle.getText().toString();
                // Only the content is length-checked. The title is not limited here but is still
                // checked for emoji below.
                if (replyContentStr.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT) {
                    ToastWrapper.showText(String.format(getString(R.string.msg_info_length_limit), ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT));
                    return;
                }
                if (StringUtils.containsEmoji(replyContentStr) || StringUtils.containsEmoji(replyTitleStr)) {
                    ToastWrapper.showText(R.string.followup_quick_reply_emoji_hint);
                    return;
                }

                // Blank content blocks saving with a reminder dialog. A blank title is allowed,
                // and the list then shows the content instead.
                if (StringUtils.isBlank(replyContentStr)) {
                    showReminderDialog();
                } else {
                    quickReply.setContent(replyContentStr);
                    quickReply.setTitle(replyTitleStr);

                    if (isEdit) {
                        updateQuickReply(quickReply, "updateFastReply");
                    } else {
                        // These fields are set only for new items, with status fixed at 1; edit
                        // mode keeps the values the item arrived with.
                        quickReply.setUid(SystemUtils.generateUUID());
                        quickReply.setCreateTime(TimeUtil.getCurrentFullTime());
                        quickReply.setUserId(UserSystemUtil.getCurrentUserId());
                        quickReply.setStatus(1);
                        updateQuickReply(quickReply, "saveFastReply");
                    }
                }
            }
        });

        voice.setOnClickListener(v -> {
            // Runtime permission requests apply only from API 23 on; on older versions the
            // recognizer starts at once. If the user denies, onDenied does nothing and the tap has
            // no further effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtil.checkAndRequestPermission(v.getContext(),
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, new PermissionUtil.onPermissionListener() {
                            @Override
                            public void onGranted() {
                                startAudioConvert();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            } else {
                startAudioConvert();
            }

            // Runs right after the permission request is dispatched, whether or not permission is
            // later granted.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });

        // Tapping the content field focuses it, moves the cursor to the end and forces the
        // keyboard open. The literals 2 and 1 match InputMethodManager's SHOW_FORCED and
        // HIDE_IMPLICIT_ONLY.
        replyContent.setOnClickListener(v -> {
            replyContent.requestFocus();
            Editable text = replyContent.getInputWidgetText();
            Selection.setSelection(text, text.length());
            //需要弹出软键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(replyContent, 2);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Sample rate, engine and VAD timeouts are applied again on every call. Any Throwable from
     * creating or showing the dialog is caught and printed, so a recognizer failure does not crash
     * the screen.
     */
    final void startAudioConvert() {
        try {
            if (null == recognizer) {
                recognizer = new USCRecognizerDialog(this, getResources().getString(R.string.uscr_api));
                USCRecognizerDialogListener recognizerDialogListener = new USCRecognizerDialogListener() {
                    @Override
                    public void onResult(String result, boolean isLast) {
                        int selection = replyContent.getSelectionStart();

                        // A cursor before the start or at or past the end appends the text, and
                        // any other cursor inserts it there. Example: with content "abc" and
                        // cursor 1, result "X" gives "aXbc"; with cursor 3 it gives "abcX".
                        if (selection < 0 || selection >= replyContent.length()) {
                            replyContent.append(result);
                        } else {
                            Editable edit = replyContent.getInputWidgetText();
                            edit.insert(selection, result);
                        }

                    }

                    @Override
                    public void onEnd(USCError error) {
                    }

                };

                recognizer.setListener(recognizerDialogListener);
            }
            recognizer.setSampleRate(16000);
            recognizer.setEngine("medical");

            recognizer.show();
            // The VAD timeouts are set after show(), on the dialog that is already displayed.
            recognizer.setVADTimeout(3000, 3000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and serializes the whole item with fastjson. The request runs on the
     * io scheduler and its result is handled on the main thread. An error code of "0" closes the
     * screen; any other code keeps the screen open and shows the server's reason. Stream errors go
     * to MedChartDefaultErrorHandler.
     */
    private void updateQuickReply(QuickReplyItem quickReply, String action) {
        ProgressDialogWrapper.showLoading(this);
        String json = JSON.toJSONString(quickReply);
        addSubscription(MedChartHttpClientNew.getServiceInstance().updateQuickReply(action, getUpdateQuickReplyBody(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ProgressDialogWrapper.dismissLoading();
                    if (!result.getErrorCode().equals("0")) {
                        showRepeatDialog(result.getReason());
                    } else {
                        finish();
                    }
                }, new MedChartDefaultErrorHandler()));
    }

    /**
     * The request body has a single entry, the item's JSON under the key "json".
     */
    private HashMap<String, String> getUpdateQuickReplyBody(String json) {

        HashMap<String, String> params = new HashMap<>();
        params.put("json", json);

        return params;

    }

    /**
     * Shows the server's reason with only a confirm button; the empty string and null leave out
     * the other button and any click handling.
     */
    private void showRepeatDialog(String content) {
        DialogUtil.showCommonDialog(context,
                getString(R.string.more_notice_title),
                content,
                "",
                getString(R.string.followup_confirm),
                null);
    }


    /**
     * Shown when the content is blank.
     */
    private void showReminderDialog() {
        DialogUtil.showCommonDialog(context,
                getString(R.string.more_notice_title),
                getString(R.string.followup_speedy_reply_dialog_content),
                "",
                getString(R.string.followup_confirm),
                null);
    }
}
