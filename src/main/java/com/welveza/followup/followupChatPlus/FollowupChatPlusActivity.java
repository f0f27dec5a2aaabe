/*
 * Runs the chat screen between the signed-in user and one follow-up patient. It wires the message
 * list, the text, voice, sticker and image inputs, and three server-driven module menus, and it
 * hands network work to a FollowupChatPlusPresent that calls back through the FollowupChatPlusView
 * methods implemented below. onCreate builds views and adapters, then initData creates and starts
 * the presenter, either for a patient or for a bare message key, and only then attaches listeners.
 * The isAiLoading flag is set when a middle-menu module is tapped and cleared by aiCompleted,
 * aiCancel or aiError; while it is set, most other actions are held behind a prompt. Image and
 * voice uploads run in services that report progress back through AddImage2ChatListHandler.
 */
package com.welveza.followup.followupChatPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.activities.PinCodeActivity;
import com.welveza.ad.AdService;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.components.TitleTipsFloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.followup.FollowupChatAdapter;
import com.welveza.followup.FollowupChatCaptureActivity;
import com.welveza.followup.FollowupChatMoreAdapter;
import com.welveza.followup.R;
import com.welveza.followup.Referral.ReferralActivity;
import com.welveza.followup.UploadImageService;
import com.welveza.followup.UploadVoiceService;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.ChatLeaveMessageContent;
import com.welveza.followup.domain.FollowupLastMessage;
import com.welveza.followup.domain.FollowupModulesBean;
import com.welveza.followup.domain.FollowupModulesResult;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.Link;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.InquiryDetailBean;
import com.welveza.followup.followupChatPlus.followupChatMessage.StickerBean;
import com.welveza.followup.followupsolution.FollowupSolutionListActivity;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.form.SelectFormActivity;
import com.welveza.followup.helper.SoftKeyBoardHelper;
import com.welveza.followup.manage.VisitsTimeActivity;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.prescriptionPlus.PrescriptionActivity;
import com.welveza.followup.prescriptionPlus.manage.PrescriptionManageActivity;
import com.welveza.followup.quickreplay.QuickReplyPageActivity;
import com.welveza.followup.send.SendMessageBody;
import com.welveza.followup.serverOrder.OrderStartActivity;
import com.welveza.followup.utils.AudioPlayer;
import com.welveza.followup.utils.ConstantData;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.followup.views.AudioRecorderButton;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.MedclipsWebViewActivity;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.statistics.DataAnalysisManager;
import com.obleren.base.utils.StringUtil;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.customview.xListView.XListView;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.obleren.xDesign.xslDialog.XSLDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AI callbacks below wrap their widget work in runOnUiThread. The other view callbacks change
 * widgets directly, so they must be called on the main thread.
 */
public class FollowupChatPlusActivity extends BaseActivity implements FollowupChatPlusPresent.FollowupChatPlusView {


    /**
     * Passed as the source name when the follow-up plan list is opened from the bottom menu.
     */
    public static final String ACTIVITY_NAME = FollowupChatPlusActivity.class.getSimpleName();
    private static final String TAG = "FollowupChatPlusAct";
    /**
     * The result for this code must carry an "IMAGE_LIST" string array. Each path in it is
     * uploaded on its own.
     */
    private static final int CHAT_ADD_IMAGE = 1;
    /**
     * Used when launching the capture screen. Its result gives "IMAGE_PATH" as a name relative to
     * the record directory, not as a full path.
     */
    private static final int CHAT_TAKE_PHOTO = 0;
    /**
     * The quick-reply launcher in the bottom menu passes the literal 3, which matches this value.
     * The reply text then comes back under "QuickReplyContent".
     */
    public static final int CHAT_SPEEDY_REPLY = 3;
    /**
     * Sentinel for the go overloads that take a flag: passing it keeps the default SINGLE_TOP and
     * CLEAR_TOP flags, and passing any other value replaces them.
     */
    public static final int INTENT_NO_FLAG = -1;
    public static final int REQUEST_CODE_VISITS_TIME = 2;
    /**
     * Only a RESULT_OK result under this code triggers the prescription tips banner. Every other
     * result falls through to the switch, where this code has no case.
     */
    public static final int REQUEST_CODE_PRESCRIPTION = 10;
    /**
     * Any result under this code, whatever its resultCode, makes the presenter fetch the inquiry
     * detail again.
     */
    public static final int REQUEST_CODE_PATIENT_DETAIL = 100;
    public static final int REQUEST_CODE_LINK_SOLUTION = 200;

    /**
     * Five minutes in milliseconds. A message that comes at most this long after the one before it
     * hides its timestamp. For example, messages at 10:00 and 10:04 share one visible time, while
     * a message at 10:10 shows its own.
     */
    private static final long CHAT_HIDE_TIME = 300000L;// 显示的会话时间(5min-5min)

    private TopBarView topBarView;
    private XListView chatList;
    private FollowupChatAdapter chatAdapter;
    /**
     * Wrapped in a Messenger and handed to the upload services so they can report sending, success
     * and failure back to this screen.
     */
    private AddImage2ChatListHandler chatListHandler;
    private RelativeLayout followupChatView;
    private EditText editBar;
    private FollowupPatient patient;

    /**
     * 发送按钮
     */
    private Button sendButton;
    private Button btnAiCancel;
    private TextView addCancel;
    private TextView addNote;


    private Button stickerRetry;
    /**
     * 语音录制按钮
     */
    private AudioRecorderButton record;
    /**
     * The menu and sticker lists are the same instances the adapters were built on. They are only
     * ever cleared and refilled, then the adapter is notified; assigning a new list would leave
     * the adapter showing the old one.
     */
    private List<FollowupModulesBean> bottomModules = new ArrayList<>();
    private List<FollowupModulesBean> topModules = new ArrayList<>();

    private List<FollowupModulesBean> middleModules = new ArrayList<>();

    private List<StickerBean> stickerModules = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout stickerView;
    private LinearLayout stickerError;

    private RecyclerView stickerRecyclerView;

    private RecyclerView topOption;

    private RecyclerView middleOption;
    private FollowupChatMoreMiddleAdapter moreMiddleAdapter;
    private FollowupChatMoreAdapter followupChatMoreAdapter;

    private FollowupChatMoreTopAdapter moreTopAdapter;

    private FollowupChatStickerAdapter stickerAdapter;

    private FollowupChatPlusPresent present;

    /**
     * 更多的区域
     */
    private LinearLayout bottomMenuBar;
    /**
     * 发送语音按钮
     */
    private ImageView sendVoice;
    /**
     * 扩展
     */
    private Button moreOperation;
    /**
     * 表情
     */
    private Button moreStickers;

    private RelativeLayout addView;
    private LinearLayout bottomNavigation;
    private Intent serviceIntent;
    // 输入的文字
    private String inputString = "";

    private LinearLayout statusLayout;

    private TextView statusTxt;

    /**
     * Countdown for an open consultation. It is cancelled when the patient file is opened and in
     * onDestroy.
     */
    private CountDownTimer timer;

    private TextView currentProcessor;
    private View chatLine;
    /**
     * True from the moment a middle-menu AI module is tapped until the presenter reports
     * completion, cancellation or an error. While true, send-button updates are skipped and most
     * menu taps only show a prompt.
     */
    private boolean isAiLoading = false;
    /**
     * Set when the user tries to leave while AI is running. If the cancel is then confirmed,
     * aiCancel finishes the screen instead of restoring the input bar.
     */
    private boolean isNeedFinish = false;
    private XSLDialog dialog;
    private LinearLayout aiLoadingView;
    private TextView txtAiLoading;
    private ImageView imgAiLoading;
    private BottomDialog moreDialog;
    /**
     * Labels for the more dialog. Index 0 always exists, and index 1 is added only when the top
     * menus include a "prescription" module. Dialog clicks are dispatched by these positions.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Comes from the inquiry detail when its acceptor is a group, and is passed on to referral. It
     * stays at the int default of 0 when no group acceptor was seen.
     */
    private int groupId;
    private String issueId;
    private String msgType;


    /**
     * Opens the chat by message key alone. With no "patient" extra, initData builds the presenter
     * from the key and defers the rest until the presenter supplies the patient. SINGLE_TOP and
     * CLEAR_TOP let an existing instance take the intent in onNewIntent.
     */
    public static void go(Context context, String followupMessageKey) {
        Intent intent = new Intent(context, FollowupChatPlusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("followupMessageKey", followupMessageKey);
        context.startActivity(intent);
    }

    /**
     * The patient must not be null, because its id is read before the activity starts. A non-null
     * resource makes the opened or reused screen send it right away as a link message of msgType.
     */
    public static void go(Context context, FollowupPatient patient, FollowupResource resource, int intentFlag, String
            sourcePage, String msgType) {
        Intent intent = new Intent(context, FollowupChatPlusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("patient", patient);
        intent.putExtra("source_page", sourcePage);
        intent.putExtra("msgType", msgType);
        try {
            // view_extra holds a small JSON object with the patient id. If building it throws, the
            // error is only logged and the screen still opens without that extra.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", patient.getId());
            intent.putExtra("view_extra", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (resource != null) {
            intent.putExtra("resource", resource);
        }

        // setFlags replaces every flag, including the SINGLE_TOP and CLEAR_TOP added above, so a
        // caller-supplied flag fully decides how the task stack behaves.
        if (INTENT_NO_FLAG != intentFlag) {
            intent.setFlags(intentFlag);
        }
        // The page-view event is recorded before the start request, so it is logged even if the
        // launch itself fails afterwards.
        trackFollowupChatActivity(patient);
        context.startActivity(intent);
    }

    /**
     * Same as the resource overload, but it carries no resource and no msgType, so nothing is sent
     * automatically on open.
     */
    public static void go(Context context, FollowupPatient patient, String sourcePage, int intentFlag) {
        Intent intent = new Intent(context, FollowupChatPlusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("patient", patient);
        intent.putExtra("source_page", sourcePage);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", patient.getId());
            intent.putExtra("view_extra", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (INTENT_NO_FLAG != intentFlag) {
            intent.setFlags(intentFlag);
        }
        trackFollowupChatActivity(patient);
        context.startActivity(intent);
    }

    /**
     * Always keeps the default SINGLE_TOP and CLEAR_TOP flags.
     */
    public static void go(Context context, FollowupPatient patient, String sourcePage) {
        Intent intent = new Intent(context, FollowupChatPlusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("patient", patient);
        intent.putExtra("source_page", sourcePage);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", patient.getId());
            intent.putExtra("view_extra", jsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        trackFollowupChatActivity(patient);
        context.startActivity(intent);
    }

    /**
     * Order matters here. initView creates the chat adapter and finds every widget; the menu and
     * sticker adapters are then built on their lists; next initData creates the presenter and
     * starts it. Listeners are attached last, once present exists, since most of them call into
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initChatMoreItems();
        initTopMenu();
        initMiddleMenu();
        initStickerView();
        initData();
        initListener();
        showFloatingWindow();
    }

    /**
     * setContentView must come first, because initTitleBar and every findViewById below read from
     * this layout.
     */
    private void initView() {
        setContentView(R.layout.fu_activity_followup_chat_screen);
        initTitleBar();
        chatList = this.findViewById(R.id.access_list);
        sendButton = this.findViewById(R.id.btnSend);
        editBar = this.findViewById(R.id.editContent);
        btnAiCancel = this.findViewById(R.id.btn_ai_cancel);
        moreStickers = this.findViewById(R.id.more_stickers);
        bottomNavigation = this.findViewById(R.id.bottom_navigation);
        bottomMenuBar = this.findViewById(R.id.more_area);
        statusLayout = this.findViewById(R.id.fu_chat_status_layout);
        statusTxt = this.findViewById(R.id.fu_chat_status_txt);

        moreOperation = this.findViewById(R.id.more_operation);
        topOption = this.findViewById(R.id.fu_option);
        middleOption = this.findViewById(R.id.fu_middle_option);
        recyclerView = this.findViewById(R.id.followup_chat_more_area);
        stickerView = this.findViewById(R.id.followup_chat_sticker_area);
        stickerRecyclerView = this.findViewById(R.id.followup_chat_sticker_recycler);
        stickerError = this.findViewById(R.id.followup_chat_sticker_error);
        stickerRetry = this.findViewById(R.id.followup_chat_sticker_retry);
        addView = this.findViewById(R.id.bottom_add_view);
        addCancel = this.findViewById(R.id.bottom_add_cancel);
        addNote = this.findViewById(R.id.bottom_add_note);

        sendVoice = this.findViewById(R.id.followup_chat_send_voice);
        record = this.findViewById(R.id.btnRecord);
        followupChatView = this.findViewById(R.id.rl_followup_chat);
        currentProcessor = this.findViewById(R.id.fu_tv_currentProcessor);
        chatLine = this.findViewById(R.id.line_chat);
        aiLoadingView = this.findViewById(R.id.ai_loading);
        txtAiLoading = this.findViewById(R.id.txt_ai_loading);
        imgAiLoading = this.findViewById(R.id.img_ai_loading);

        // Lets a long multi-line entry scroll inside the edit bar instead of growing the bar.
        editBar.setMovementMethod(new ScrollingMovementMethod());

        // The adapter reports entering or leaving multi-select mode. Entering closes the keyboard
        // and swaps the bottom navigation for the add/cancel bar; it also hides the title bar's
        // more button so the dialog cannot be opened during selection.
        chatAdapter = new FollowupChatAdapter(this, new FollowupChatAdapter.MultipleChoiceListener() {
            @Override
            public void onMultipleChoiceListener(boolean multipleChoice) {
                if (multipleChoice) {
                    ViewUtil.KeyBoard(editBar, "close");
                }
                addView.setVisibility(multipleChoice ? View.VISIBLE : View.GONE);
                bottomMenuBar.setVisibility(View.GONE);
                bottomNavigation.setVisibility(multipleChoice ? View.GONE : View.VISIBLE);
                topBarView.getRightImageView().setVisibility(multipleChoice ? View.GONE : View.VISIBLE);
            }

            @Override
            public void addNote(ChatItem chatItem) {
                List<String> recordUidList = new ArrayList<>();
                recordUidList.add(chatItem.getRecordUid());
                present.saveCommunicationContent(recordUidList);
            }

            //ai还在运行禁止多选
            @Override
            public boolean preCheckChoice() {
                if(isAiLoading){
                    showAiCancelAlert();
                }
                return isAiLoading;
            }
        });
        chatList.setAdapter(chatAdapter);
        chatAdapter.setAllowSelect(false);

        // Pull-load is enabled here, but initListener turns it off again until the presenter calls
        // setEnableLoadMore.
        chatList.closeFooter();
        chatList.setCacheColorHint(0);
        chatList.setPullLoadEnable(true);
        // The handler keeps only a weak reference to this activity, so an upload that finishes
        // after the screen closes does nothing.
        chatListHandler = new AddImage2ChatListHandler(this);
        initBottomMenuBar();
    }

    /**
     * setIntent makes later getIntent reads see the new extras. Only when the new intent carries a
     * resource are the patient and msgType replaced and the link sent; without one, the earlier
     * patient stays in use.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (null != intent && getFollowupResource() != null) {
            patient = getIntent().getParcelableExtra("patient");
            msgType = getIntent().getStringExtra("msgType");
            present.sendMsg(SendMessageBody.createMessage(patient.getFollowupMessageKey(), msgType, getLinkContent()));
        }

    }

    @Override
    public void initData(FollowupPatient patient) {
        this.patient = patient;
        initData();
    }

    private void initData() {

        ViewUtil.closeKeyboard(this, chatList);
        // A "patient" extra takes priority over any patient set earlier by the presenter callback.
        if (getIntent().hasExtra("patient")) {
            patient = getIntent().getParcelableExtra("patient");
        }
        // With no patient yet, a key-only presenter is created and setup stops here, before start.
        // The rest of the setup runs once initData(FollowupPatient) is called back.
        if (null == patient) {
            present = new FollowupChatPlusPresent(this, getIntent().getStringExtra("followupMessageKey"));
            return;
        }
        msgType = getIntent().getStringExtra("msgType");
        if (StringUtils.isNotBlank(patient.getPatientName())) {
            topBarView.setTitle(patient.getPatientName());
        }
        chatAdapter.setPatientHeaderImgUrl(patient.getHeadImgUrl());
        chatAdapter.setFollowupMessageKey(patient.getFollowupMessageKey());
        // Keeps the key-based presenter when this method runs a second time, so it is not replaced
        // by a new one.
        if (present == null) {
            present = new FollowupChatPlusPresent(patient.getId(), patient.getFollowupMessageKey(), patient.getPatientName(), patient.getProjectId(), this);
        }
        //处理回复表单 资源的操作
        FollowupResource followupResource = getFollowupResource();
        if (null != followupResource) {
            present.sendMsg(SendMessageBody.createMessage(patient.getFollowupMessageKey(), msgType, getLinkContent()));

        }
        present.start();
        //判断是不是结束了
        if (2 == patient.getFollowupStatus() || patient.getFollowupStatus() == 0) {
            currentProcessor.setVisibility(View.VISIBLE);
            currentProcessor.setText(getString(R.string.fu_chat_followup_stop));
            bottomNavigation.setVisibility(View.GONE);
            moreOperation.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            chatList.setSelection(chatList.getBottom());
            chatLine.setVisibility(View.GONE);
            middleOption.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the intent has no "resource" extra; callers check for that before calling
     * getLinkContent.
     */
    private FollowupResource getFollowupResource() {
        return getIntent().getParcelableExtra("resource");
    }

    //拼接Link方式
    public String getLinkContent() {
        FollowupResource resource = getFollowupResource();
        Link link = new Link();
        link.setTitle(resource.getResourceName());
        link.setUrl(resource.getLink());
        link.setId(String.valueOf(resource.getId()));
        link.setWechartMsgType(resource.getContentType());
        link.setFormType(resource.getFormType());
        link.setFormId(resource.getFormId());
        link.setPlaceholder(StringUtils.isBlank(resource.getPlaceholder()) ? "" : resource.getPlaceholder());
        ChatLeaveMessageContent content = new ChatLeaveMessageContent();
        content.setLink(link);
        return JSON.toJSONString(link);
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        topBarView = this.findViewById(R.id.followup_chat_top_bar);
        topBarView.setTitleLineVisible(false);
        topBarView.setRightImageBackground(R.drawable.xsl_titlebar_more);
        // The right icon opens the more dialog, except while AI is running, when it shows the
        // cancel prompt instead.
        topBarView.getRightImageView().setOnClickListener(v -> {
            if(isAiLoading){
                showAiCancelAlert();
            }else {
                showMoreDialog();
            }
        });
    }

    // 上
    private void initTopMenu() {
        moreTopAdapter = new FollowupChatMoreTopAdapter(this, topModules);
        topOption.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topOption.setAdapter(moreTopAdapter);
    }

    //中
    private void initMiddleMenu() {
        moreMiddleAdapter = new FollowupChatMoreMiddleAdapter(this, middleModules);
        middleOption.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        middleOption.setAdapter(moreMiddleAdapter);
    }

    //控制折叠的图标
    private void initBottomMenuBar() {
        if (MySharedPreferences.hasConsciousOffMenu()) {
            bottomMenuBar.setVisibility(View.GONE);
            return;
        }
        bottomMenuBar.setVisibility(View.VISIBLE);
    }

    //表情
    private void initStickerView() {
        stickerAdapter = new FollowupChatStickerAdapter(this, stickerModules);
        // Stickers are laid out in a grid of four columns, the same layout as the bottom extension
        // grid.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        stickerRecyclerView.setAdapter(stickerAdapter);
    }

    //下加号栏位的图标
    private void initChatMoreItems() {
        followupChatMoreAdapter = new FollowupChatMoreAdapter(this, bottomModules);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(followupChatMoreAdapter);
    }

    /**
     * 监听事件
     */
    private void initListener() {
        // Back from the title bar while AI is running marks isNeedFinish before showing the
        // prompt. Confirming the cancel then leaves the screen through aiCancel, while choosing to
        // continue clears the mark.
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                if(isAiLoading){
                    isNeedFinish = true;
                    showAiCancelAlert();
                }else{
                    finish();
                }
            }

            @Override
            public void rightClick() {

            }
        });

        editBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit calls setSendButtonStatus, which swaps between the send button and the
                // extension toggle. It does nothing while AI is running.
                setSendButtonStatus(s.toString());
            }
        });

        // The checks run in this order: length limit, blank text, login, network. So an over-long
        // message warns even for a user who is not logged in. The text is trimmed before checking
        // and sending, and the edit bar is only cleared later by sendTextSuccess.
        sendButton.setOnClickListener(v -> {
            // 发送文字消息
            final String content = editBar.getText().toString().trim();
            if (content.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT) {
                ToastWrapper.warn(String.format(getString(R.string.msg_info_length_limit), ConstantData
                        .FOLLOWUP_CHAT_LENGTH_LIMIT));
                return;
            }
            if (StringUtils.isBlank(content)) {
                return;
            }
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(FollowupChatPlusActivity.this);
                return;
            }
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return;
            }
            try {
                SendMessageBody jsonString = SendMessageBody.createTextMessage(patient.getFollowupMessageKey(), content);
                present.sendMsg(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        chatList.setXListViewListener(new XListView.IXListViewListener() {
            // Pull-down loads older history: it asks for "less" before the id of the first, oldest
            // item shown. Each early return calls stopRefresh so the header does not stay
            // spinning; on success, setChatMessageList stops it.
            @Override
            public void onRefresh() {
                // 判断是否登录系统
                if (!UserSystemUtil.hasUserLogin()) {
                    chatList.stopRefresh();
                    return;
                }
                // 判断用户是否已有网络连接
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                    chatList.stopRefresh();
                    return;
                }
                List<ChatItem> chatItems = chatAdapter.getListData();
                if (chatItems.isEmpty()) {
                    ToastWrapper.showText(getResources().getString(R.string.no_message_history));
                    chatList.stopRefresh();
                    return;
                }

                String messageId = chatItems.get(0).getMessageId();
                present.loadData("less", messageId);
            }

            @Override
            public void onLoadMore() {
                present.loadNetData("more", chatAdapter.getListData().get(chatAdapter.getListData().size() - 1).getMessageId());
            }
        });
        chatList.setPullLoadEnable(false);
        // Any scroll other than the idle state closes the keyboard.
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ViewUtil.closeKeyboard(FollowupChatPlusActivity.this, FollowupChatPlusActivity.this.chatList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Retries the sticker fetch. setStickerModules or setStickerException then picks the grid
        // or the error view.
        stickerRetry.setOnClickListener(v -> {
            present.getStickersData();
        });

        moreStickers.setOnClickListener(v -> {
            // The current text is saved first, because both branches write it back into the bar
            // after the panel switch.
            inputString = editBar.getText().toString();
            if (stickerView.getVisibility() == View.VISIBLE) {
                // Hiding the sticker panel opens the keyboard, and the panel swap is posted 100 ms
                // later. The restored text gets its cursor at the end.
                moreStickers.postDelayed(() -> {
                    stickerView.setVisibility(View.GONE);
                    moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                    ViewUtil.showKeyboard(this);
                    record.setVisibility(View.GONE);
                    editBar.setText(inputString);
                    editBar.setVisibility(View.VISIBLE);
                    editBar.requestFocus();
                    editBar.setSelection(inputString.length());
                }, 100);
            } else {
                // Showing stickers closes the keyboard first, then 100 ms later leaves voice mode
                // and hides the extension grid, so only one bottom panel is ever open.
                ViewUtil.closeKeyboard(this, editBar);
                stickerView.postDelayed(() -> {

                    bottomMenuBar.setVisibility(View.VISIBLE);
                    record.setVisibility(View.GONE);
                    editBar.setText(inputString);
                    editBar.setVisibility(View.VISIBLE);
                    sendVoice.setImageResource(R.drawable.fu_chat_icon_speech);
                    editBar.setSelection(inputString.length());
                    recyclerView.setVisibility(View.GONE);
                    stickerView.setVisibility(View.VISIBLE);
                    moreStickers.setBackgroundResource(R.drawable.fu_chat_icon_keyboard);

                }, 100);
            }
        });
        // 展开或收起扩展区域
        moreOperation.setOnClickListener(v -> {
            // Collapsing the grid also stores the user's choice, so initBottomMenuBar starts with
            // the bar hidden next time. Expanding it leaves voice mode and hides the sticker
            // panel.
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
                MySharedPreferences.saveConsciousOffMenu();
            } else {
                bottomMenuBar.setVisibility(View.VISIBLE);
                record.setVisibility(View.GONE);
                editBar.setText(inputString);
                editBar.setVisibility(View.VISIBLE);
                sendVoice.setImageResource(R.drawable.fu_chat_icon_speech);
                editBar.setSelection(inputString.length());
                recyclerView.setVisibility(View.VISIBLE);
                stickerView.setVisibility(View.GONE);
                moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                ViewUtil.closeKeyboard(this, editBar);
            }
        });
        // A touch on the list clears focus, hides the keyboard and closes every bottom panel. It
        // returns false so the list still scrolls and handles item clicks.
        chatList.setOnTouchListener((v, event) -> {
            editBar.clearFocus();
            InputMethodManager manager = (InputMethodManager) FollowupChatPlusActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editBar.getWindowToken(), 0);
            bottomMenuBar.setVisibility(View.GONE);
            if (stickerView.getVisibility() == View.VISIBLE) {
                moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                stickerView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            return false;
        });

        followupChatMoreAdapter.setOnItemClickListener(new FollowupChatMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Login is checked before the AI flag here, so a logged-out user sees the login
                // dialog even during generation.
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupChatPlusActivity.this);
                    return;
                }
                if(isAiLoading){
                    showAiCancelAlert();
                    return;
                }
                // The module type string from the server picks the action; types that are not
                // listed are ignored.
                String moduleType = bottomModules.get(position).getType();
                switch (moduleType) {
                    //webview url
                    case "webview":
                        patient.setId(patient.getId());
                        patient.setPatientName(patient.getPatientName());
                        // The patient id is appended as a query parameter; for example a base of
                        // "/plan" with patient 42 becomes "/plan?extra-patientId=42".
                        String url = bottomModules.get(position).getUrl() + "?extra" + "-patientId=" + patient.getId();
                        MedclipsWebViewActivity.start(FollowupChatPlusActivity.this, url);
                        break;
                    //随访时间
                    case "visittime":
                        VisitsTimeActivity.go(FollowupChatPlusActivity.this, patient.getId(), REQUEST_CODE_VISITS_TIME);
                        break;
                    //案例拍照
                    case "takephotos":
                        // Storage permission is requested first and camera permission only after
                        // it is granted. Denying either does nothing, and the capture screen's
                        // result comes back under CHAT_TAKE_PHOTO.
                        XPermissionUtils.checkAndRequestStoragePermission(FollowupChatPlusActivity.this,
                                new XPermissionUtils.XPermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        XPermissionUtils.checkAndRequestCameraPermission(FollowupChatPlusActivity.this,
                                                new XPermissionUtils.XPermissionCallback() {
                                                    @Override
                                                    public void onGranted() {
                                                        Intent intent = new Intent(FollowupChatPlusActivity.this,
                                                                FollowupChatCaptureActivity.class);
                                                        startActivityForResult(intent, CHAT_TAKE_PHOTO);
                                                    }

                                                    @Override
                                                    public void onDenied() {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                });
                        break;

                    // 选取案例图片
                    case "choosephotos":
                        XPermissionUtils.checkAndRequestStoragePermission(FollowupChatPlusActivity.this,
                                new XPermissionUtils.XPermissionCallback() {
                                    // The gallery allows up to 9 images in a four-column picker,
                                    // with no crop and no compression.
                                    @Override
                                    public void onGranted() {
                                        // 多选，结果以请求码 188 返回
                                        MediaX.create(getActivity())
                                                .openGallery(MediaXMimeType.ofImage())
                                                .imageSpanCount(4)
                                                .selectionMode(2)
                                                .previewImage(true)
                                                .maxSelectNum(9)
                                                .enableCrop(false)
                                                .compress(false)
                                                .synOrAsy(true)
                                                .glideOverride(160, 160)
                                                .minimumCompressSize(500)
                                                .forResult(188);

                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                });
                        break;
                    // 快捷回复
                    case "quicklyreply":
                        // 标记快捷回复页
                        MedChartDataAnalyzer.trackPageView("快捷回复页", "医患对话页");
                        // go quicklyreplay
                        QuickReplyPageActivity.go(FollowupChatPlusActivity.this, "FollowupChat", patient.getId(), 3);
                        break;
                    case "patienteducation":
                        patient.setId(patient.getId());
                        patient.setPatientName(patient.getPatientName());
                        FollowupPatientEducationListActivity.goPatientEducation(view.getContext(), FollowupResourcePreviewActivity.OperationType.Send, patient);
                        trackEducation();
                        break;
                    case "forms":
                        patient.setId(patient.getId());
                        patient.setPatientName(patient.getPatientName());
                        SelectFormActivity.go(view.getContext(), patient);
                        MedChartDataAnalyzer.trackPageView("量表列表页", "医患对话页");
                        break;

                    case "order":
                        OrderStartActivity.start(FollowupChatPlusActivity.this, patient.getProjectId(), patient.getId());
                        break;

                    // 随访方案
                    case "followupplans":
                        FollowupSolutionListActivity.go(FollowupChatPlusActivity.this, patient.getId(),null, ACTIVITY_NAME, REQUEST_CODE_LINK_SOLUTION);
                        //标记随访方案列表
                        MedChartDataAnalyzer.trackPageView("随访方案页", "医患对话页");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick() {

            }
        });
        moreTopAdapter.setOnItemClickListener(new FollowupChatMoreTopAdapter.OnTopItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupChatPlusActivity.this);
                    return;
                }
                if(isAiLoading){
                    showAiTipsAlert("AI 正在生成内容，请稍候重试。");
                    return;
                }
                String moduleType = topModules.get(position).getType();
                // The prescription and referral entries first go through presenter checks instead
                // of opening screens directly.
                switch (moduleType) {
                    //处方
                    case "prescription":
                        present.checkCert();
                        break;
                    case "referral":
                        present.preCheck();
                        break;
                    case "patientfile":
                        // Opening the patient file stops the countdown. A result under
                        // REQUEST_CODE_PATIENT_DETAIL fetches the detail again, and
                        // setInquiryDetail starts a new timer when time remains.
                        present.goPatientDetail(patient);
                        if (timer != null) {
                            timer.cancel();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick() {

            }
        });

        moreMiddleAdapter.setOnItemClickListener(new FollowupChatMoreMiddleAdapter.OnMiddleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Unlike the other menus, the AI flag is checked before login here, and a plain
                // tip is shown rather than the cancel prompt.
                if(isAiLoading){
                    showAiTipsAlert("AI 正在生成内容，请稍候重试。");
                    return;
                }
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupChatPlusActivity.this);
                    return;
                }
                //ai逻辑
                editBar.setVisibility(View.GONE);
                stickerView.setVisibility(View.GONE);
                record.setVisibility(View.GONE);
                moreStickers.setVisibility(View.GONE);
                moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                moreOperation.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                btnAiCancel.setVisibility(View.VISIBLE);
                aiLoadingView.setVisibility(View.VISIBLE);
                sendVoice.setImageResource(R.drawable.fu_chat_icon_speech);
                ((AnimationDrawable) imgAiLoading.getBackground()).start();
                // The flag is set before the request is made, so any callback from getAiMessage
                // already sees generation in progress.
                isAiLoading = true;

                present.setCurrentClickAiModule(middleModules.get(position));
                present.getAiMessage();

            }

            @Override
            public void onItemLongClick() {

            }
        });

        stickerAdapter.setOnItemClickListener(new FollowupChatStickerAdapter.OnStickerItemClickListener() {
            // A tapped sticker is sent as an image message using its emoji URL, without the login
            // or AI checks the menus use.
            @Override
            public void onItemClick(View view, StickerBean bean) {
                present.sendImageMessage(bean.getEmoUrl());
            }

            @Override
            public void onItemLongClick(StickerBean bean) {

            }
        });
        sendVoice.setOnClickListener(v -> {
            // While AI is running, the voice toggle only shows the cancel prompt.
            if(isAiLoading){
                showAiCancelAlert();
                return;
            }
            if (stickerView.getVisibility() == View.VISIBLE) {
                moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
            }
            // Entering voice mode saves the typed text and hides the edit bar and send button.
            // Leaving it restores the text, moves the cursor to its end, opens the keyboard and
            // recomputes the send button from that text.
            if (View.GONE == record.getVisibility()) {
                moreStickers.setVisibility(View.VISIBLE);
                record.setVisibility(View.VISIBLE);
                bottomMenuBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                moreOperation.setVisibility(View.VISIBLE);
                stickerView.setVisibility(View.GONE);
                sendVoice.setImageResource(R.drawable.fu_chat_icon_keyboard);
                ViewUtil.closeKeyboard(this, editBar);
                inputString = editBar.getText().toString();
                editBar.setVisibility(View.GONE);
            } else {
                bottomMenuBar.setVisibility(View.GONE);
                record.setVisibility(View.GONE);
                editBar.setText(inputString);
                editBar.setVisibility(View.VISIBLE);
                editBar.requestFocus();
                editBar.setSelection(inputString.length());
                sendVoice.setImageResource(R.drawable.fu_chat_icon_speech);
                ViewUtil.showKeyboard(this);
                final String content = editBar.getText().toString();
                setSendButtonStatus(content);
            }
        });

        record.setAudioRecorderListener(this, new AudioRecorderButton.AudioRecorderListener() {
            // Starting a new recording stops any voice message that is playing.
            @Override
            public void onStart() {
                stopAudio();
            }

            @Override
            public void onFinish(final String filePath) {
                // 录音时长最多按 60 秒计
                float recordTime = record.getmTime();
                if (recordTime > 60) {
                    recordTime = 60f;
                } else {
                    recordTime = record.getmTime();
                }
                // For example, a 75.3 s recording is capped at 60 before formatting. An empty
                // formatted value is sent as an empty string.
                final String time = TextUtils.isEmpty(DatabaseUtil.formatDecimal(recordTime)) ? "" : DatabaseUtil
                        .formatDecimal(recordTime);
                // The upload service starts 100 ms after recording ends. It gets this screen's
                // Messenger, so progress dialogs and failures are shown through
                // AddImage2ChatListHandler.
                record.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(FollowupChatPlusActivity.this, UploadVoiceService.class);
                        intent.putExtra("messenger", new Messenger(chatListHandler));
                        intent.putExtra("patientId", patient.getId());
                        intent.putExtra("followupMessageKey", patient.getFollowupMessageKey());
                        intent.putExtra("path", filePath);
                        intent.putExtra("duration", time);
                        startService(intent);
                    }
                }, 100);

            }
        });


        // The click listener covers taps on a bar that already has focus, which fire no focus
        // change. The focus listener covers focus gained any other way, such as requestFocus after
        // leaving voice mode.
        editBar.setOnClickListener(view -> {
            if (stickerView.getVisibility() == View.VISIBLE) {
                moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                stickerView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        });

        editBar.setOnFocusChangeListener((view, focus) -> {
            if (focus) {
                if (stickerView.getVisibility() == View.VISIBLE) {
                    moreStickers.setBackgroundResource(R.drawable.followup_icon_expression);
                    stickerView.setVisibility(View.GONE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        // Leaves selection mode without saving anything.
        addCancel.setOnClickListener(view -> {
            chatAdapter.setAllowSelect(false);
        });
        addNote.setOnClickListener(v -> {
            // Gathers the record ids of every selected message. If the save succeeds,
            // saveCommunicationContentSuccess turns selection off.
            List<ChatItem> chatItems = chatAdapter.getChooseListData();
            if (chatItems == null || chatItems.size() == 0) {
                showToast("请先选中聊天内容");
                return;
            }
            List<String> recordUidList = new ArrayList<>();
            for (ChatItem chatItem : chatItems) {
                recordUidList.add(chatItem.getRecordUid());
            }
            present.saveCommunicationContent(recordUidList);

        });

        btnAiCancel.setOnClickListener((v)->{
            showAiCancelAlert();
        });


        // The middle AI menu is hidden while the soft keyboard is up and shown again when it
        // closes.
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {
                middleOption.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide() {
                middleOption.setVisibility(View.VISIBLE);
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处方
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_PRESCRIPTION == requestCode) {
            showTips();
            return;
        }
        switch (requestCode) {
            // 拍照回调
            case CHAT_TAKE_PHOTO:
                if (null != data) {
                    // The full path is the record directory, a slash, and the returned name; for
                    // example a directory "/files/record" and "a.jpg" give "/files/record/a.jpg".
                    // It is uploaded with a total count of 1.
                    final String takePhotoPath = com.welveza.followup.utils.IOUtils.getExternalDirForRecord().toString()
                            + "/" + data.getStringExtra("IMAGE_PATH");
                    present.startUploadImageService(takePhotoPath, patient.getId(), patient.getFollowupMessageKey(), 1, chatListHandler);
                }
                break;
            case CHAT_ADD_IMAGE:
                if (null != data) {
                    final ArrayList<String> imagePaths = data.getStringArrayListExtra("IMAGE_LIST");
                    // Every upload is given the size of the whole batch; for example three paths
                    // start three uploads, each told the batch holds 3.
                    int length = imagePaths.size();
                    for (String imgPath : imagePaths) {
                        present.startUploadImageService(imgPath, patient.getId(), patient.getFollowupMessageKey(), length, chatListHandler);
                    }
                }
                break;
            case CHAT_SPEEDY_REPLY:
                if (null != data) {
                    String str = data.getStringExtra("QuickReplyContent");
                    if (StringUtils.isNotBlank(str)) {
                        // A quick reply replaces whatever was typed rather than adding to it; the
                        // visit-time case below does the same.
                        editBar.setText(str);
                    }
                }
                break;
            case REQUEST_CODE_VISITS_TIME:
                if (null != data) {
                    String str = data.getStringExtra("visitsTimeText");
                    if (StringUtils.isNotBlank(str)) {
                        editBar.setText(str);
                    }
                }
                break;

            // 相册选图回调
            case 188:
                if (null != data) {
                    List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
                    int length = selectList.size();
                    for (LocalMedia localMedia : selectList) {
                        String imgPath = localMedia.getPath();
                        // A compressed copy is used when the picker made one. A file outside the
                        // app's local directory is first copied into it under the same file name,
                        // for example "/sdcard/DCIM/b.jpg" becomes the local path for "b.jpg", and
                        // that local copy is uploaded.
                        if (!TextUtils.isEmpty(localMedia.getCompressPath())) {
                            imgPath = localMedia.getCompressPath();
                        }
                        if (!imgPath.startsWith(IOUtils.getLocalFilePath(this, ""))) {
                            imgPath = IOUtils.getLocalFilePath(this, FileUtils.getFileName(imgPath));
                            File file = new File(imgPath);
                            FileUtils.copyFile(this, localMedia.getUri(), Uri.fromFile(file));
                        }
                        present.startUploadImageService(imgPath, patient.getId(), patient.getFollowupMessageKey(), length,
                                chatListHandler);
                    }
                }
                break;
            case REQUEST_CODE_PATIENT_DETAIL:
                present.getInquiryDetail();
                break;
            default:
                break;
        }

    }

    private void showFloatingWindow() {
        // A guide image is shown as a floating window under the fixed banner id -1 with the "ONCE"
        // open id, only when AdService.isBanerShowed returns true for that id. Its close button is
        // hidden.
        final BannerInfo bannerinfo = new BannerInfo();
        bannerinfo.setBannerId(-1);
        bannerinfo.setOpenId("ONCE");
        if (AdService.isBanerShowed(this, bannerinfo.getBannerId())) {

            final FloatingWindow floatingWindow = FloatingWindow.showFloatingWindow(bannerinfo,
                    R.drawable.followup_pic_guide, this, null);
            floatingWindow.setCloseViewVisibile(View.GONE);
        }
    }

    private void showTips() {
        // Shown after a successful prescription, using the same check with banner id -2. Its click
        // callback does nothing.
        final BannerInfo bannerinfo = new BannerInfo();
        bannerinfo.setBannerId(-2);
        bannerinfo.setOpenId("ONCE");
        // 处方获取引导
        if (AdService.isBanerShowed(this, bannerinfo.getBannerId())) {
            TitleTipsFloatingWindow.showTitleTipsFloatingWindow(bannerinfo,
                    R.drawable.pic_tips, this, new TitleTipsFloatingWindow.OnTitleTipsADListener() {
                        @Override
                        public void onClick(BannerInfo info) {

                        }
                    });
        }
    }

    private String getSendText() {
        // Wraps the trimmed edit-bar text in a FollowupLastMessage and returns it as fastjson
        // output.
        FollowupLastMessage lastMessage = new FollowupLastMessage();
        lastMessage.setContent(editBar.getText().toString().trim());
        return JSON.toJSONString(lastMessage);
    }

    private void showMoreDialog() {
        // The dialog is built once, on first open, from the items list. A click at index 0 enters
        // multi-select; a click at index 1 opens prescription management and can only happen when
        // setFollowupModules added that second entry.
        if (moreDialog == null) {
            if (items.size() == 0) {
                items.add("添加对话到病程记录");
            }
            moreDialog = new BottomDialog(this).setClick(index -> {
                if (index == 0) {
                    //进入多选
                    chatAdapter.setAllowSelect(true);
                } else if (index == 1) {
                    PrescriptionManageActivity.start(this, patient.getId());

                }
            }).IsaddCancelItem(true).setDataSource(items);
        }
        moreDialog.show();
    }

    private void setSendButtonStatus(String content) {
        // Returning early while AI is running keeps the AI cancel button and loading state from
        // being overwritten by the text watcher, since AI output arrives through setText.
        if (isAiLoading) {
            return;
        }
        // Non-blank text shows the send button in place of the extension toggle. The sticker
        // button stays visible and the AI cancel button stays hidden in both cases.
        if (StringUtils.isNotBlank(content)) {
            sendButton.setVisibility(View.VISIBLE);
            moreStickers.setVisibility(View.VISIBLE);
            moreOperation.setVisibility(View.GONE);
            btnAiCancel.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            moreOperation.setVisibility(View.VISIBLE);
            moreStickers.setVisibility(View.VISIBLE);
            btnAiCancel.setVisibility(View.GONE);
        }
    }

    private void showAiCancelAlert() {
        // The left button continues generation and drops any pending exit. The right button
        // cancels generation if it is still running; if generation ended while the alert was open,
        // it instead finishes the screen when an exit was pending.
        XAlert xAlert = XAlert.create(this)
                .setPositiveStyle("提示",
                        getString(R.string.followup_ai_cancel_tips),
                        "继续生成",
                        "取消生成", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                                isNeedFinish= false;
                            }

                            @Override
                            public void onRightButtonClick(String... params) {
                                if(isAiLoading){
                                    present.setAiCancel();
                                }else if(isNeedFinish){
                                    finish();
                                }

                            }
                        }).setLeftButtonColor(getResources().getColor(R.color.xsl_main))
                .setRightButtonColor(getResources().getColor(R.color.xsl_black_alpha_80));

        xAlert.show();
    }

    @Override
    public void showAuthAlert() {
        // The dialog is kept in a field so the button lambda can dismiss it before opening
        // identity verification.
        dialog = new XSLDialog(getContext())
                .setCloseHide(false)
                .setImage(R.drawable.fu_float_certification)
                .setText(getString(R.string.fu_auth_tip))
                .setPositiveButtonOnclickListen("去认证", (v) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    UserSystem.goToIdentityAuthActivity(FollowupChatPlusActivity.this);
                });
        dialog.show();
    }

    @Override
    public void showSetPinAlert() {
        // The local alert is captured by its own callback, so the left button can dismiss it; the
        // right button opens PIN setup.
        XAlert xAlert = new XAlert(this);
        xAlert.setPositiveStyle(getString(R.string.fu_set_pin),
                getString(R.string.fu_pin_tip),
                "取消",
                "去设置",
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        xAlert.dismiss();
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        PinCodeActivity.start(FollowupChatPlusActivity.this);
                    }
                });
        xAlert.show();
    }

    @Override
    public void setStickerModules(List<StickerBean> stickers) {
        // The shared list is refilled in place, the grid is shown and the error view hidden.
        stickerModules.clear();
        stickerModules.addAll(stickers);
        stickerAdapter.notifyDataSetChanged();
        stickerRecyclerView.setVisibility(View.VISIBLE);
        stickerError.setVisibility(View.GONE);
    }

    @Override
    public void setStickerException() {
        // A failed sticker fetch swaps the grid for the error view with its retry button.
        stickerRecyclerView.setVisibility(View.GONE);
        stickerError.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFollowupModules(FollowupModulesResult followupModulesResult) {
        // The bottom and top lists are cleared and refilled, while middle modules are only
        // appended. The bottom list is added without a null check, so the result must carry one.
        bottomModules.clear();
        topModules.clear();
        bottomModules.addAll(followupModulesResult.getBottomMenus());
        if (followupModulesResult.getTopMenus() != null) {
            topModules.addAll(followupModulesResult.getTopMenus());
        }
        if (followupModulesResult.getMiddleMenus() != null) {
            middleModules.addAll(followupModulesResult.getMiddleMenus());
        }
        if (items.size() == 0) {
            items.add("添加对话到病程记录");
        }

        // Appends the prescription-management entry at most once per call, and only when a top
        // module has type "prescription"; its position 1 is what showMoreDialog's index check
        // relies on.
        for (FollowupModulesBean top :topModules
             ) {
            if (top.getType().equals("prescription")) {
                items.add("处方管理");
                break;
            }

        }

        followupChatMoreAdapter.notifyDataSetChanged();
        moreTopAdapter.notifyDataSetChanged();
        moreMiddleAdapter.notifyDataSetChanged();
    }

    @Override
    public String getLastId() {
        List<ChatItem> list = chatAdapter.getListData();
        return null != list && 0 != list.size() ? list.get(list.size() - 1).getMessageId() : "0";
    }

    @Override
    public String getLastId(String loadType) {
        List<ChatItem> list = chatAdapter.getListData();
        return null != list && 0 != list.size() ? list.get("less".equals(loadType) ? 0 : list.size() - 1).getMessageId() : "0";
    }

    @Override
    public ChatItem getLastMessage() {
        List<ChatItem> list = chatAdapter.getListData();
        return null != list && 0 != list.size() ? list.get(list.size() - 1) : null;
    }

    @Override
    public void setChatMessageList(List<BaseFollowupChatMessage> chatItems, String loadType) {
        List<ChatItem> chatItemList = new ArrayList<>();
        // For "less", lastTime starts at 0, so the first item of a batch always shows its time.
        // For example, items at 10:00, 10:03 and 10:09 show, hide and show.
        long lastTime = 0L;
        if ("less".equals(loadType)) {
            for (BaseFollowupChatMessage followupPatientMessage : chatItems) {
                ChatItem chatItem = followupPatientMessage.toChatItem(getContext(), patient.getPatientName(), patient
                        .getHeadImgUrl());
                if ((chatItem.getTimeLong() - lastTime) <= CHAT_HIDE_TIME) {
                    chatItem.setHideTime(true);
                    lastTime = chatItem.getTimeLong();
                } else {
                    chatItem.setHideTime(false);
                    lastTime = chatItem.getTimeLong();
                }
                chatItemList.add(chatItem);
            }
            chatAdapter.addLess(chatItemList);

        } else if ("more".equals(loadType)) {
            // For "more", the comparison starts from the newest item already shown, so a new item
            // 2 minutes after it hides its time.
            if (chatAdapter.getListData() != null && !chatAdapter.getListData().isEmpty()) {
                lastTime = chatAdapter.getListData().get(chatAdapter.getListData().size() - 1).getTimeLong();
            }
            for (BaseFollowupChatMessage followupPatientMessage : chatItems) {
                ChatItem chatItem = followupPatientMessage.toChatItem(getContext(), patient.getPatientName(), patient
                        .getHeadImgUrl());
                if ((chatItem.getTimeLong() - lastTime) <= CHAT_HIDE_TIME) {
                    chatItem.setHideTime(true);
                    lastTime = chatItem.getTimeLong();
                } else {
                    chatItem.setHideTime(false);
                    lastTime = chatItem.getTimeLong();
                }
                chatItemList.add(chatItem);
            }
            chatAdapter.addMore(chatItemList);
            // The jump to the bottom is posted 300 ms after the items are added.
            chatList.postDelayed(() -> chatList.setSelection(chatList.getBottom()), 300);
        }
        chatList.stopRefresh();
    }

    @Override
    public void setChatMessage(BaseFollowupChatMessage chatMessage) {
        long lastTime = 0L;
        if (chatAdapter.getListData() != null && !chatAdapter.getListData().isEmpty()) {
            lastTime = chatAdapter.getListData().get(chatAdapter.getListData().size() - 1).getTimeLong();
        }
        ChatItem chatItem = chatMessage.toChatItem(getContext(), patient.getPatientName(), patient.getHeadImgUrl());
        if ((chatItem.getTimeLong() - lastTime) <= CHAT_HIDE_TIME) {
            chatItem.setHideTime(true);
        } else {
            chatItem.setHideTime(false);
        }
        chatAdapter.addMore(chatItem);
        chatList.setSelection(chatList.getBottom());
    }

    @Override
    public void setAiMessage(String msg) {
        // Each AI chunk is appended to the edit bar's text; for example "Rest" then " well" leave
        // "Rest well". The loading view goes away on the first chunk, and the text watcher makes
        // no button change because the flag is still set.
        runOnUiThread(() -> {
            aiLoadingView.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append(editBar.getText().toString()).append(msg);
            editBar.setText(sb.toString());

        });
    }

    @Override
    public void aiStart() {
    }

    @Override
    public void aiCompleted() {
        // The flag is cleared before setSendButtonStatus is called, so the send button now appears
        // for the generated text.
        runOnUiThread(() -> {
            present.trackAiResult(true, editBar.getText().toString(), "");
            isAiLoading = false;
            setSendButtonStatus(editBar.getText().toString());
        });
    }

    @Override
    public void aiCancel() {
        // If the user asked to leave, the screen closes; otherwise the hidden input controls
        // return and the send button is recomputed from any partial text.
        runOnUiThread(() -> {
            if(isNeedFinish){
                finish();
            }else {
                editBar.setVisibility(View.VISIBLE);
                moreStickers.setVisibility(View.VISIBLE);
                moreOperation.setVisibility(View.VISIBLE);
                btnAiCancel.setVisibility(View.GONE);
                aiLoadingView.setVisibility(View.GONE);
                isAiLoading = false;
                setSendButtonStatus(editBar.getText().toString());
            }
        });
    }

    @Override
    public void aiError(String content) {
        // Restores the input controls and shows the error text in a tip alert. A pending exit is
        // neither checked nor cleared here.
        runOnUiThread(() -> {
            editBar.setVisibility(View.VISIBLE);
            moreStickers.setVisibility(View.VISIBLE);
            moreOperation.setVisibility(View.VISIBLE);
            btnAiCancel.setVisibility(View.GONE);
            aiLoadingView.setVisibility(View.GONE);
            isAiLoading = false;
            showAiTipsAlert(content);
        });
    }

    @Override
    public void setInquiryDetail(InquiryDetailBean bean) {
        // The issue id is stored for every status and later used by goReferral.
        issueId = bean.getIssueId();
        if (bean.getStatus().equals("PROCESSING")) {
            //进入会诊
            if (bean.getRemainingTime() > 0L) {
                statusLayout.setVisibility(View.VISIBLE);
                initTimer(bean.getRemainingTime());
            }
            if (bean.getIssueAcceptor().getAcceptorType().equals("GROUP")) {
                groupId = bean.getIssueAcceptor().getId();
                present.setGroupId(groupId);
            }
            //给了其他人
            if (bean.getCurrentProcessor().getId() != Integer.valueOf(UserSystemUtil.getCurrentUserId())) {
                currentProcessor.setVisibility(View.VISIBLE);
                currentProcessor.setText(getString(R.string.fu_chat_current_processor, bean.getCurrentProcessor()
                        .getName()));
                bottomNavigation.setVisibility(View.GONE);
                moreOperation.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                chatList.setSelection(chatList.getBottom());
                chatLine.setVisibility(View.GONE);
            }
        } else if (2 != patient.getFollowupStatus()) {
            // 未进入会诊
            statusLayout.setVisibility(View.GONE);
        }

    }

    private void showAiTipsAlert(String message) {
        // Gives a single confirm button, because the left label is empty. The alert cannot be
        // dismissed by tapping outside or by back, and both callbacks do nothing.
        XAlert.create(this).
                setPositiveStyle("提示",
                        message,
                        "",
                        "确定", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick(String... params) {

                            }
                        }).setCancellable(false)
                .setRightButtonColor(getResources().getColor(R.color.main_color))
                .show();
    }

    private void initTimer(long time) {

        // Ticks once per second. For example, 90000 ms of remaining time gives about 90 updates
        // before onFinish shows the ended text and brings back the input area, the extension grid
        // and the divider.
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                statusTxt.setText("本次咨询剩余时间 " + TimeUtil.getTimeHMS(l));
            }

            @Override
            public void onFinish() {
                statusTxt.setText("本次咨询已结束");
                timer.cancel();
                currentProcessor.setVisibility(View.GONE);
                bottomNavigation.setVisibility(View.VISIBLE);
                moreOperation.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                chatLine.setVisibility(View.VISIBLE);

            }
        };
        timer.start();
    }

    ////////////////////////////// -- CallBack -- ////////////////////////////////

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Turns off selection mode after a successful save, if it is still on.
     */
    @Override
    public void saveCommunicationContentSuccess() {
        if (chatAdapter.getAllowSelect()) {
            chatAdapter.setAllowSelect(false);
        }
    }

    @Override
    public void sendTextSuccess() {
        // Clearing both the saved text and the edit bar makes the text watcher switch the send
        // button back to the extension toggle.
        inputString = StringUtils.EMPTY_STRING;
        chatList.setSelection(chatAdapter.getCount() - 1);
        editBar.setText(inputString);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        chatList.setPullLoadEnable(enable);
    }

    @Override
    public void goPrescription() {
        // The result comes back under REQUEST_CODE_PRESCRIPTION, where RESULT_OK shows the tips
        // banner.
        PrescriptionActivity.start(FollowupChatPlusActivity.this, patient, REQUEST_CODE_PRESCRIPTION);
    }

    @Override
    public void goReferral() {
        // Uses the issue id and group id from the latest inquiry detail; the group id is 0 if no
        // group acceptor was seen.
        ReferralActivity.start(FollowupChatPlusActivity.this, issueId, groupId, patient.getFollowupMessageKey());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen leaves the foreground.
        stopAudio();
    }

    private void stopAudio() {
        // Stops the shared player, then resets the first row marked as playing so its icon no
        // longer shows playback; the loop stops after that one row.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
        // 复位正在播放的条目的播放状态
        final List<ChatItem> list = chatAdapter.getListData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isPlaying()) {
                chatAdapter.initPlayStatus(i, list.get(i));
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped first. After the activity is destroyed, a refresh is posted on
        // the event bus with the patient id and 0, and any countdown is cancelled.
        present.stop();
        super.onDestroy();
        if (patient != null) {
            FollowupEventBus.notifyRefresh(patient.getId(), 0);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open extension bar and saves that choice. Only a later
        // press can leave the screen, and during AI generation it shows the cancel prompt with a
        // pending exit instead.
        if (bottomMenuBar.getVisibility() == View.VISIBLE) {
            bottomMenuBar.setVisibility(View.GONE);
            MySharedPreferences.saveConsciousOffMenu();
        } else {
            if(isAiLoading){
                isNeedFinish = true;
                showAiCancelAlert();
            }else{
                super.onBackPressed();
            }
        }

    }

    /**
     * A static nested class with a WeakReference, so a pending upload message does not keep a
     * closed activity alive.
     */
    public static class AddImage2ChatListHandler extends Handler {

        WeakReference<Activity> mActivity;

        AddImage2ChatListHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mActivity.get();
            if (activity != null) {
                // What arrives from the upload services: -1 shows the message text or a generic
                // failure, and 0 or 300 show the sending dialog. Code 1 closes the dialog only
                // when arg1 marks the upload finished, and 200 always closes it. Code 100 closes
                // it and shows the message text. Messages for a collected activity are dropped.
                switch (msg.what) {
                    case -1:
                        if (msg.arg1 == UploadImageService.UP_LOAD_IMAGE_FINISH) {
                            ProgressDialogWrapper.dismissLoading();
                        }
                        if (null != msg.obj && !StringUtil.isBlank(msg.obj.toString())) {
                            ToastWrapper.showText(msg.obj.toString());
                        } else {
                            ToastWrapper.faile(R.string.tip_message_send_fail);
                        }
                        break;
                    case 0:
                    case 300:
                        ProgressDialogWrapper.showDialog(activity, StringUtils.EMPTY_STRING, activity.getString(R.string
                                .tip_message_sending));
                        break;
                    case 1:
                        if (msg.arg1 == UploadImageService.UP_LOAD_IMAGE_FINISH) {
                            ProgressDialogWrapper.dismissLoading();
                        }
                        break;
                    case 200:
                        ProgressDialogWrapper.dismissLoading();
                        break;
                    case 100:
                        ProgressDialogWrapper.dismissLoading();
                        if (!StringUtil.isBlank(msg.obj.toString())) {
                            ToastWrapper.showText(msg.obj.toString());
                        } else {
                            ToastWrapper.faile(R.string.tip_message_send_fail);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void trackEducation() {
        // Logs the patient-education page view with the block, page and source; a failure to track
        // is only printed.
        try {

            Map<String, Object> param = new HashMap<>();
            param.put("block", "随访");
            param.put("page", "患教页面");
            param.put("source", "医患对话页面");
            DataAnalysisManager.getInstance().track("medchart$soultion", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because the go helpers call it before any activity instance exists. It records the
     * patient id and name, and a tracking error is printed rather than stopping the launch.
     */
    private static void trackFollowupChatActivity(FollowupPatient patient) {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("block", "随访");
            param.put("page", "随访对话页");
            param.put("patient_id", patient.getId());
            param.put("patient_name", patient.getPatientName());
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_PT_CS, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
