/*
 * Screen for composing a text or image notification and sending it to a group of patients.
 * onCreate binds the views, reads the recipient list handed over through MemoryStore, then wires
 * the listeners. Text goes out through SendGroupMessageTask, which posts the message with the
 * patient ids. On success that task saves a FollowupGroupNotification through FollowupDao and then
 * opens the history screen. Images from the album or the camera go to UploadImageService, with one
 * service start per image, and the service reports back through a Messenger that wraps
 * GroupNotificationImageHandler.
 */
package com.welveza.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.followup.FollowupChatCaptureActivity;
import com.welveza.followup.FollowupChatImageGridActivity;
import com.welveza.followup.R;
import com.welveza.followup.UploadImageService;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.quickreplay.QuickReplyPageActivity;
import com.welveza.followup.utils.CameraUtil;
import com.welveza.followup.utils.ConstantData;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MemoryStore;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;

public class FollowupGroupNotificationActivity extends BaseActivity {

    /**
     * Intent extra key for the select-all flag; the same key is passed on to UploadImageService
     * with each image.
     */
    private final static String PATIENT_LIST_INFO = "patientListInfo";
    private final static String IS_SELECT_ALL = "isSelectAll";

    private View captureButton;
    private View albumButton;
    private View visitsTimeButton;
    private View patientEducation;
    private View quickReply;
    private TextView receivers;
    private TextView receiverCountHint;
    private Button sendButton;
    private Button moreOperation;
    private LinearLayout moreOperationArea;
    private EditText contentEditText;
    private LinearLayout backButton;

    /**
     * Recipient container read from MemoryStore in initData. It is stored again under
     * KEY_GROUP_NOTIFICATION before image uploads and before opening patient education.
     */
    private FollowupGroupNotificationPatientInfo followupGroupNotificationPatientInfo;
    /**
     * Recipients in display order. initCountAndNames derives patientIdList and patientNames from
     * this list, and patientIdList is what the send request carries.
     */
    private ArrayList<FollowupGroupNotificationPatientInfo> patientInfoList;
    private ArrayList<Integer> patientIdList;
    private String patientNames;

    private boolean isSelectAll;
    /**
     * One instance is shared by every Messenger created in onActivityResult, so all upload replies
     * arrive here.
     */
    private GroupNotificationImageHandler handler;
    /**
     * Gets its content on send; the same object is both posted and saved in the local record.
     */
    private FollowupGroupNotificationMessage message;

    /**
     * Request codes for startActivityForResult. The visits time page uses the literal 3, which is
     * kept apart from these three values.
     */
    public static final int GROUP_NOTIFICATION_CAPTURE = 0;
    public static final int GROUP_NOTIFICATION_ALBUM = 1;
    public static final int GROUP_NOTIFICATION_QUICK_REPLY = 2;
    public static final String TRACK_GROUP_SEND_PAGE_VIEW_LIST = "群发通知页";
    public static final String TRACK_GROUP_SEND_PAGE_VIEW_PATIENT_LIST = "全部患者页";

    /**
     * Records a page view against the caller's tracking name, then starts the screen with the
     * select-all flag. The recipients must already be in MemoryStore under KEY_GROUP_NOTIFICATION,
     * or initData closes the screen.
     */
    public static void go(Context context, boolean isSelectAll, String parentTrackName) {
        Intent intent = new Intent(context, FollowupGroupNotificationActivity.class);
        intent.putExtra(IS_SELECT_ALL, isSelectAll);
        MedChartDataAnalyzer.trackPageView("群发页", parentTrackName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come first, because initData writes into the receiver TextViews and
        // initListener attaches to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_group_notification);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        isSelectAll = getIntent().getBooleanExtra(IS_SELECT_ALL, false);
        // Recipients come through MemoryStore rather than the intent; when nothing is stored, the
        // screen shows a load error and closes.
        followupGroupNotificationPatientInfo = (FollowupGroupNotificationPatientInfo) MemoryStore.getInstance().getAndClear("KEY_GROUP_NOTIFICATION");
        if (followupGroupNotificationPatientInfo == null) {
            ToastWrapper.showText(getString(R.string.load_error));
            // finish only schedules the close; onCreate still goes on to initListener after this
            // return.
            finish();
            return;
        }
        // A non-empty list is cast to ArrayList and kept as the same instance that
        // followupGroupNotificationPatientInfo holds; an empty one is replaced by a new ArrayList.
        if (followupGroupNotificationPatientInfo.getFollowupGroupNotificationPatientInfoList().size() > 0) {
            patientInfoList = (ArrayList<FollowupGroupNotificationPatientInfo>) followupGroupNotificationPatientInfo.getFollowupGroupNotificationPatientInfoList();
        } else {
            patientInfoList = new ArrayList<FollowupGroupNotificationPatientInfo>();
        }
        patientIdList = new ArrayList<Integer>();
        patientNames = "";

        initCountAndNames();
        handler = new GroupNotificationImageHandler(this);

        message = new FollowupGroupNotificationMessage();
    }

    /**
     * Fills patientIdList and the joined name string in one pass. For names A and B the builder
     * holds "A, B, ", and cutting the last two characters leaves "A, B". With no recipients,
     * neither TextView is set and patientIdList stays empty.
     */
    private void initCountAndNames() {
        if (!patientInfoList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (FollowupGroupNotificationPatientInfo patientInfo : patientInfoList) {
                patientIdList.add(patientInfo.getPatientId());
                stringBuilder.append(patientInfo.getPatientName());
                stringBuilder.append(", ");
            }
            if (stringBuilder.length() > 0) {
                patientNames = stringBuilder.substring(0, stringBuilder.length() - 2);
            }
            setPatients();
        }
    }

    private void setPatients() {
        receivers.setText(patientNames);
        // The count hint is formatted from the resource with the list size, so the example above
        // shows 2.
        receiverCountHint.setText(getString(R.string.followup_group_notification_receiver_count_hint, patientInfoList.size()));
    }

    private void initListener() {
        backButton.setOnClickListener(v -> {
            finish();
        });
        // Toggles the more-operation area between visible and gone.
        moreOperation.setOnClickListener(v -> {
            if (moreOperationArea.getVisibility() == View.VISIBLE) {
                moreOperationArea.setVisibility(View.GONE);
            } else {
                moreOperationArea.setVisibility(View.VISIBLE);
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-blank text swaps the more button for a coloured send button. Blank text,
                // including the clear done on send, swaps them back.
                if(StringUtils.isNotBlank(s.toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundColor(getResources().getColor(R.color.baseline));
                    moreOperation.setVisibility(View.GONE);
                } else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.CECFCF));
                    sendButton.setVisibility(View.GONE);
                    moreOperation.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(v -> {
            // The text is quote-formatted before the length check, so the limit applies to the
            // formatted string. When it is over the limit, the draft stays in the field and
            // nothing is sent.
            String str = StringUtils.formatQuotationMark(contentEditText.getText().toString());
            if (str.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT) {
                ToastWrapper.showText(String.format(getString(R.string.msg_info_length_limit), ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT));
                return;
            }
            message.setContent(str);
            // Clearing runs after message has taken the content, and the TextWatcher then restores
            // the more button.
            contentEditText.setText(StringUtils.EMPTY_STRING);
            // The network call runs in the task's background step; the dialogs and navigation run
            // in its main-thread callbacks.
            new SendGroupMessageTask().execute();
            MedChartDataAnalyzer.trackClick("群发页", "点击发送");
        });

        albumButton.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, FollowupChatImageGridActivity.class), GROUP_NOTIFICATION_ALBUM);
        });

        captureButton.setOnClickListener(v -> {
            // Skips the capture screen when CameraUtil.willWarnCameraNotAvailable returns true.
            if (CameraUtil.willWarnCameraNotAvailable(this)) {
                return;
            }
            startActivityForResult(new Intent(this, FollowupChatCaptureActivity.class), GROUP_NOTIFICATION_CAPTURE);
        });

        visitsTimeButton.setOnClickListener(v -> {
            // Request code 3 matches the first case in onActivityResult, which puts the returned
            // text into the draft.
            VisitsTimeActivity.go(this, 3);
        });

        patientEducation.setOnClickListener(v -> {
            // A new empty FollowupPatient is passed here, while the recipients go through
            // MemoryStore under KEY_GROUP_NOTIFICATION.
            FollowupPatient patient = new FollowupPatient();
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
            FollowupPatientEducationListActivity.goPatientEducation(this, FollowupResourcePreviewActivity.OperationType.GroupSend, patient, isSelectAll);
        });

        quickReply.setOnClickListener(v -> {
            QuickReplyPageActivity.go(this, "FollowupChat", GROUP_NOTIFICATION_QUICK_REPLY);
        });
    }

    private void initTitleBar() {
        backButton = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("群发");
    }

    private void initView() {
        initTitleBar();
        moreOperation = (Button) findViewById(R.id.followup_group_sending_more_operation);
        moreOperationArea = (LinearLayout) findViewById(R.id.followup_group_sending_more_area);
        contentEditText = (EditText) findViewById(R.id.followup_group_sending_editContent);
        contentEditText.requestFocus();
        captureButton = findViewById(R.id.followup_group_sending_take_photo);
        albumButton = findViewById(R.id.followup_group_sending_add_image);
        visitsTimeButton = findViewById(R.id.visits_time_icon);
        sendButton = (Button) findViewById(R.id.followup_group_sending_btnSend);
        receiverCountHint = (TextView) findViewById(R.id.group_notification_receiver_count);
        receivers = (TextView) findViewById(R.id.group_notification_receivers);
        patientEducation = findViewById(R.id.patient_education);
        quickReply = findViewById(R.id.followup_group_sending_quick_reply);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is never checked; each branch acts only when a result intent came back.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // request code used when opening the visits time page
            case 3:
                // Visits time and quick reply results replace the whole draft when they are
                // non-blank, which also runs the TextWatcher.
                if (intent != null) {
                    String visitsTime = intent.getStringExtra("visitsTimeText");
                    if (StringUtils.isNotBlank(visitsTime)) contentEditText.setText(visitsTime);
                }
                break;
            case GROUP_NOTIFICATION_QUICK_REPLY:
                if (intent != null) {
                    String quickReply = intent.getStringExtra("QuickReplyContent");
                    if (StringUtils.isNotBlank(quickReply)) contentEditText.setText(quickReply);
                }
                break;
            case GROUP_NOTIFICATION_CAPTURE:
                if (intent != null) {
                    MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
                    // The capture screen returns a file name relative to the external record
                    // directory. The full path is built here and uploaded as a batch of one.
                    String path = IOUtils.getExternalDirForRecord().toString() + "/" + intent.getStringExtra("IMAGE_PATH");
                    Intent uploadIntent = new Intent(this, UploadImageService.class);
                    // Each start gets a new Messenger, but all of them wrap the same handler
                    // field.
                    uploadIntent.putExtra("messenger", new Messenger(handler));
                    uploadIntent.putExtra("path", path);
                    uploadIntent.putExtra("count", 1);
                    uploadIntent.putExtra(IS_SELECT_ALL, isSelectAll);
                    uploadIntent.putExtra("module", "KEY_GROUP_NOTIFICATION");
                    startService(uploadIntent);
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                }
                break;
            case GROUP_NOTIFICATION_ALBUM:
                if (intent != null) {
                    MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", followupGroupNotificationPatientInfo);
                    int count;
                    // Each selected image gets its own service start carrying the total count, so
                    // three images mean three starts, each with count 3.
                    ArrayList<String> imageList = intent.getStringArrayListExtra("IMAGE_LIST");
                    count = imageList.size();
                    for (String path : imageList) {
                        Intent uploadIntent = new Intent(this, UploadImageService.class);
                        uploadIntent.putExtra("messenger", new Messenger(handler));
                        uploadIntent.putExtra("path", path);
                        uploadIntent.putExtra("count", count);
                        uploadIntent.putExtra(IS_SELECT_ALL, isSelectAll);
                        uploadIntent.putExtra("module", "KEY_GROUP_NOTIFICATION");
                        startService(uploadIntent);
                    }
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, holding only a WeakReference, so pending upload replies don't keep the activity
     * alive. Replies that arrive after it is gone are dropped.
     */
    private static class GroupNotificationImageHandler extends Handler {
        WeakReference<FollowupGroupNotificationActivity> mActivity;

        GroupNotificationImageHandler(FollowupGroupNotificationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FollowupGroupNotificationActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // On -1 the failure toast always shows, but the dialog is dismissed only when arg1
                // equals UP_LOAD_IMAGE_FINISH.
                case -1:
                    if (msg.arg1 == UploadImageService.UP_LOAD_IMAGE_FINISH) {
                        ProgressDialogWrapper.dismissLoading();
                    }
                    ToastWrapper.showText(activity.getString(R.string.tip_message_send_fail));
                    break;
                case 0:
                    // 0 shows the sending dialog with an empty title.
                    ProgressDialogWrapper.showDialog(activity, StringUtils.EMPTY_STRING, activity.getString(R.string.tip_message_sending));
                    break;
                case 1:
                    // Each 1 reply dismisses the dialog, and only the one whose arg1 is
                    // UP_LOAD_IMAGE_FINISH opens history and closes this screen.
                    ProgressDialogWrapper.dismissLoading();
                    if (msg.arg1 == UploadImageService.UP_LOAD_IMAGE_FINISH) {
                        FollowupGroupNotificationHistoryActivity.go(activity);
                        activity.finish();
                    }
                    break;
                case 1000:
                    // 1000 closes the screen without opening history.
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * An inner, non-static class, so at run time it reads message, patientIdList, patientInfoList
     * and isSelectAll from this activity.
     */
    private class SendGroupMessageTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Posts the message with patientIdList, and BaseJsonResult.isSuccessful reduces the
            // response to true or false.
            return BaseJsonResult.isSuccessful(HttpServese.sendGroupNotification(message, patientIdList));
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogWrapper.showLoading(FollowupGroupNotificationActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ProgressDialogWrapper.dismissLoading();
            // On success the record is saved before leaving; cacheNotification shows the loading
            // dialog again after the dismiss above.
            if (result) {
                ToastWrapper.showText("发送成功");
                // Navigation and finish happen only in the completion callback, not in the error
                // handler passed here; onNext does nothing because no item is emitted.
                cacheNotification().subscribe(ret -> {
                }, EmptyErrorHandler.getEmptyErrorHandler(), () -> {
                    ProgressDialogWrapper.dismissLoading();
                    FollowupGroupNotificationHistoryActivity.go(FollowupGroupNotificationActivity.this);
                    finish();
                });
            } else {
                ToastWrapper.showText("发送失败，请重新发送");
            }
        }

        /**
         * Builds a FollowupGroupNotification from the select-all flag, the message and the
         * recipients, then inserts it through FollowupDao. The Observable emits no items and
         * completes after the insert, and RxUtils.applySchedulers is composed onto it.
         */
        private Observable<Object> cacheNotification() {
            ProgressDialogWrapper.showLoading(FollowupGroupNotificationActivity.this);
            return Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
                FollowupGroupNotification followupGroupNotification = FollowupGroupNotification.createNotification();
                followupGroupNotification.setSelectAll(isSelectAll);
                followupGroupNotification.setContent(message);
                followupGroupNotification.setPatients(patientInfoList);
                FollowupDao.getInstance().insertGroupNotification(followupGroupNotification);
                // onCompleted is skipped when the subscriber has already unsubscribed, so in that
                // case no navigation follows.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }).compose(RxUtils.applySchedulers());
        }
    }
}
