/*
 * Runs the screen that creates a video live session from a chosen course, or edits an existing
 * one, and saves it through TRTCEditVideoLivePresenter. initData reads the intent extras and
 * starts the presenter. A roomId of -1 selects create mode, which shows the course passed in. Any
 * other roomId selects edit mode: the presenter loads the session and hands it back through
 * setLiveDetail, while setLiveConfig supplies the time limits used by the date pickers. The
 * speaker photo state lives in speakImageStr, which holds an upload marker or the saved URL, and
 * attached videos live in affixAdapter. save() waits on the photo upload, then checks the
 * attachments, then asks the presenter to save, which ends in saveSuccess.
 */
package com.seltetro.patient.trtcvideolive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.UserSystem;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.seltetro.patient.trtcvideolive.presenter.TRTCEditVideoLivePresenter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.live.LiveConfig;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveVideoBean;
import com.welveza.bff.module.live.Operator;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.loading.XLoading;

import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * TRTC创建视频直播（修改、创建）
 */
public class TRTCEditVideoLiveActivity extends BaseActivity implements View.OnTouchListener, TRTCEditVideoLivePresenter.Viewer {

    /**
     * Marker kept in speakImageStr while the speaker photo is uploading. save() stops with a toast
     * while this value is set, so an unfinished upload is never saved as the avatar.
     */
    private static final String IMAGE_UPLOAD = "IMAGE_UPLOAD";

    /**
     * Marker kept in speakImageStr after a photo upload fails. save() sees it and uploads the file
     * at uploadPath again before it continues.
     */
    private static final String IMAGE_UPLOAD_FAILED = "IMAGE_UPLOAD_FAILED";
    /**
     * 24*60*60*1000 = 86,400,000, which fits in an int, so computing it in int arithmetic before
     * widening to long cannot overflow.
     */
    private static final long ONE_DAY_Millis = 24 * 60 * 60 * 1000;

    /**
     * This is long arithmetic because ONE_DAY_Millis is long: 365 * 86,400,000 = 31,536,000,000
     * ms. Each picker allows times up to three of these after its earliest time.
     */
    private static final long ONE_YEAR_Millis = 365 * ONE_DAY_Millis;
    /**
     * Request code used by the course-library start variant. Together with REQUEST_CODE_EDIT it
     * lets the calling activity tell create results from edit results.
     */
    private static final int REQUEST_CODE_CREATE = 111;

    /**
     * 直播编辑/创建的时间
     */
    private TextView startTime, endTime;
    /**
     * Hint labels under the time fields. setLiveDetail hides them when the room status is START or
     * STOP.
     */
    private TextView startTimeTip, endTimeTip;
    private TextView title;
    /**
     * Created in initData with roomId, projectId and contextId, and stopped in onDestroy.
     */
    private TRTCEditVideoLivePresenter mPresenter;

    /**
     * Set only by the edit-mode start variant. It is passed on when the course library is opened
     * to change the course.
     */
    private String patientId;

    /**
     * 直播id
     */
    private int roomId;
    /**
     * Extra "KEY_PROJECT_ID". It goes to the presenter and to the course library picker.
     */
    private String projectId;
    /**
     * Row that shows the PPT transcode state. setPPTTips fills its icon, text and retry button
     * from mDocumentBean.
     */
    private LinearLayout pptErrorTipsLayout;
    private ImageView imgTips;
    private TextView errorTips;
    private ImageView imgRetry;
    /**
     * 编辑，直播详情
     */
    private LiveDetail liveDetail;
    /**
     * 创建的直播转码ppt
     */
    private CourseBean courseBean;
    /**
     * Shown only in edit mode. In create mode initTitleBar hides it.
     */
    private TextView changeCourse;
    private TopBarView titleBar;
    private EditText description;
    private TextView numberOfWords;
    private TextView saveBut;
    private ImageView image;
    /**
     * Button for changing the photo. It becomes visible once a photo is picked or loaded from the
     * detail.
     */
    private View changeSpeakImage;
    private View courseLayout;
    private ImageView speakImage;
    /**
     * Either IMAGE_UPLOAD, IMAGE_UPLOAD_FAILED, the saved URL from a finished upload, or the
     * avatar loaded from the detail. checkSaveBtn only needs it to be non-empty, so a marker also
     * counts, and save() then handles the marker case.
     */
    private String speakImageStr;
    private LinearLayout affixUploadView;
    private RecyclerView affixRecyclerView;
    /**
     * Holds the attached VideoModel items. A status of -1 is what getVideoBeans and
     * checkVideoUpload treat as an uploaded attachment.
     */
    private TRTCEditVideoLiveAffixAdapter affixAdapter;

    /**
     * Created on first use by showLoading and reused. It is dismissed only when it is showing.
     */
    private XLoading xLoading;

    /**
     * Each picker is built the first time its field is tapped, and its allowed range is fixed at
     * that moment. Both are released in onDestroy.
     */
    private CustomDatePicker startTimePicker, endTimePicker;
    /**
     * Local path of the last photo picked (the cropped path when there is one). It is kept so
     * save() can retry a failed upload.
     */
    private String uploadPath;

    /**
     * Present only when the course-library start variant was used. It goes to the presenter.
     */
    private String contextId;

    /**
     * Releases both pickers and stops the presenter before the base class tears down, so presenter
     * callbacks are halted before the views go away.
     */
    @Override
    protected void onDestroy() {
        if (startTimePicker != null) {
            startTimePicker.onDestroy();
            startTimePicker = null;
        }
        if (endTimePicker != null) {
            endTimePicker.onDestroy();
            endTimePicker = null;
        }
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onDestroy();
    }

    /**
     * Request code for the edit variant of start.
     */
    private static final int REQUEST_CODE_EDIT = 112;
    /**
     * Supplied by the presenter through setLiveConfig. getRestrictStartTime, isRestrictTime and
     * the pickers' error toasts read the delay days and the daily start and end times from it.
     */
    private LiveConfig liveConfig;
    /**
     * The document whose transcode state setPPTTips shows. It is set by document creation, by
     * setLiveDetail (first document), or as a placeholder marked TRANSCODE_FAIL when creation
     * fails. The retry button reads its documentId.
     */
    private LiveDocumentBean mDocumentBean;


    /**
     * 根据课程库创建直播
     */
    public static void start(Activity activity, String xslProjectId, String contextId, CourseBean courseBean) {
        // No "key_room_id" extra is put, so initData reads roomId as -1 and onCreate takes the
        // create path with this courseBean.
        Intent intent = new Intent(activity, TRTCEditVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", xslProjectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("courseBean", courseBean);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE);
    }

    /**
     * 编辑直播
     */
    public static void start(Activity activity, String xslProjectId, int roomId, LiveDetail liveDetail, String patientId) {
        // Puts a real room id, so onCreate takes the edit path and the presenter loads the
        // session.
        Intent intent = new Intent(activity, TRTCEditVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", xslProjectId);
        intent.putExtra("key_room_id", roomId);
        intent.putExtra("key_live_detail", liveDetail);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    public static void start(Context context, CourseBean bean) {
        // With SINGLE_TOP plus CLEAR_TOP, an instance already in the task is brought to the front
        // and receives the new course in onNewIntent instead of a new screen being created. It is
        // not started for a result.
        Intent starter = new Intent(context, TRTCEditVideoLiveActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.putExtra("courseBean", bean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views and the adapter must exist before initData and
        // setOnClickListener use them, and initData must set roomId and the presenter before the
        // mode branch below reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_edit_video_live);

        titleBar = findViewById(com.obleren.R.id.title_bar);
        image = findViewById(com.obleren.R.id.image);
        title = findViewById(com.obleren.R.id.title);

        imgTips = findViewById(R.id.img_tips);
        pptErrorTipsLayout = findViewById(R.id.ppt_error_tips);
        errorTips = findViewById(R.id.error_tips);
        imgRetry = findViewById(R.id.img_retry);

        startTime = findViewById(R.id.start_time);
        startTimeTip = findViewById(R.id.start_time_tip);
        endTime = findViewById(R.id.end_time);
        endTimeTip = findViewById(R.id.end_time_tip);

        description = findViewById(com.obleren.R.id.description);
        numberOfWords = findViewById(R.id.number_of_words);
        saveBut = findViewById(R.id.save);
        changeCourse = findViewById(R.id.change_course);
        courseLayout = findViewById(R.id.course_layout);

        changeSpeakImage = findViewById(R.id.change_speak_image);
        speakImage = findViewById(R.id.speak_image);

        affixUploadView = findViewById(R.id.ll_affix_upload);
        affixRecyclerView = findViewById(R.id.rl_affix);
        affixRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        affixAdapter = new TRTCEditVideoLiveAffixAdapter(this);
        affixRecyclerView.setAdapter(affixAdapter);

        initData();
        setOnClickListener();

        // -1 is the default from getIntExtra, meaning no room was passed, so this is create mode.
        if (roomId == -1) {
            initTitleBar();
            courseBean = getIntent().getParcelableExtra("courseBean");
            setCourseBean(courseBean);
        } else {
            initEditTitleBar();
            // Edit mode. The form is filled later, when the presenter calls setLiveDetail.
            mPresenter.loadData();
        }
    }

    private void initData() {
        liveDetail = getIntent().getParcelableExtra("key_live_detail");
        roomId = getIntent().getIntExtra("key_room_id", -1);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        patientId = getIntent().getStringExtra("KEY_PATIENT_ID");
        // The presenter is started here, before any user action, so it can deliver config and
        // detail callbacks early.
        mPresenter = new TRTCEditVideoLivePresenter(this, roomId, projectId, contextId);
        mPresenter.start();
    }

    /**
     * Sets up the title bar for create mode. The save button starts disabled and only checkSaveBtn
     * enables it once every required field is filled.
     */
    private void initTitleBar() {
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle(R.string.create_video_live);
        titleBar.setRightText("取消");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {
                XAlert.create(TRTCEditVideoLiveActivity.this)
                        .setDeleteConfirmStyle("是否确认取消创建直播课程？", "", "是", "否", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                                // Cancelling still reports RESULT_OK to the caller.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onRightButtonClick(String... inputContent) {

                            }
                        }).show();
            }
        });
        saveBut.setText("创建");
        saveBut.setEnabled(false);
        changeCourse.setVisibility(View.GONE);
    }

    /**
     * Sets up the title bar for edit mode: no right-hand action and a "save" label. The
     * change-course link opens the course library with the project and patient ids and the "TRTC"
     * tag.
     */
    private void initEditTitleBar() {
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle(R.string.edit_video_live);
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {
            }
        });
        saveBut.setText("保存");
        changeCourse.setVisibility(View.VISIBLE);
        changeCourse.setOnClickListener(view -> {
            CourseLibraryActivity.selectCourse(this, projectId, patientId, "TRTC");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Wires all taps and text changes once in onCreate. The save button, the attachment upload row
     * and the transcode retry button go through preventRepeatedClick.
     */
    private void setOnClickListener() {
        startTime.setOnClickListener(view -> {
            showStartTimePick();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        endTime.setOnClickListener(view -> {
            showEndTimePick();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        description.setOnTouchListener(this);
        courseLayout.setOnClickListener(view -> {
            // When no new course was chosen, this previews the first document of the loaded
            // detail, and only if that detail has at least one document.
            if (courseBean == null) {
                if (liveDetail.getDocuments() != null && liveDetail.getDocuments().size() > 0) {
                    TRTCVideoLiveCoursePreviewActivity.start(this, liveDetail.getDocuments().get(0).getDocumentId(), liveDetail.getDocuments().get(0).getDocumentTitle());
                }
            } else {
                TRTCVideoLiveCoursePreviewActivity.start(this, courseBean);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the trimmed length, so "  ab " shows "2/300". Every edit also
                // re-runs checkSaveBtn.
                numberOfWords.setText(description.getText().toString().trim().length() + "/300");
                checkSaveBtn();
            }
        });
        preventRepeatedClick(saveBut, view -> {
            save();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        speakImage.setOnClickListener(view -> {
            // The photo view opens the picker only while it has no tag. changeSpeakImage below
            // opens it every time.
            if (speakImage.getTag() == null) {
                checkSelectImgPerm();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        changeSpeakImage.setOnClickListener(view -> {
            checkSelectImgPerm();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        preventRepeatedClick(affixUploadView, view -> {
            checkSelectAffixPerm();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        affixAdapter.setCallback(new TRTCEditVideoLiveAffixAdapter.ItemClickCallback() {
            @Override
            public void itemDelClick(VideoModel model) {
                affixAdapter.deleteItem(model);
            }

            @Override
            public void itemRefreshClick(VideoModel model) {
                // Retry uploads again from the model's url, read as a local file, reusing the same
                // model so the adapter entry is updated instead of duplicated.
                VideoUploadUtils.uploadVideo(TRTCEditVideoLiveActivity.this, new File(model.getUrl()), model, null);

            }
        });
        // The retry button is visible only when setPPTTips found TRANSCODE_FAIL with onceChance
        // true, and both read mDocumentBean, so it is set by then.
        preventRepeatedClick(imgRetry, view -> {
            mPresenter.documentTranscode(mDocumentBean.getDocumentId());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * 判断EditText是否可以滑动
     */
    private boolean canVerticalScroll(EditText editText) {
        // scrollRange is the text layout height minus the visible content height. For example,
        // layout 500, view 300, paddings 20+20 give 260 visible and a range of 240. It returns
        // true when the view is scrolled down (scrollY > 0) or not yet at the bottom (scrollY <
        // 239). A zero or negative range, meaning the text fits, gives false.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollRange - 1);
    }

    /**
     * 选择开始时间
     */
    public void showStartTimePick() {
        // The earliest allowed time comes from getRestrictStartTime and the latest is three years
        // after it. Both bounds are fixed when the picker is first built.
        if (startTimePicker == null) {
            long nowTime = getRestrictStartTime();
            startTimePicker = new CustomDatePicker(this, time -> {
                // A start equal to or after the current end is rejected, so the two times can
                // never be equal.
                if (!TextUtils.isEmpty(endTime.getText()) && time >= DateFormatUtils.str2Long(endTime.getText().toString(), true)) {
                    XToast.makeText(this, "开始时间必须小于结束时间").show();
                    return;
                }
                // Only the text after the first space of the formatted value, the time of day, is
                // checked against the config window. The date part is already bounded by the
                // picker range.
                if (isRestrictTime(DateFormatUtils.long2Str(time, true).split(" ")[1])) {
                    startTime.setText(DateFormatUtils.long2Str(time, true));
                } else {
                    // In the message, a missing bound is shown as 00:00 or 23:59. isRestrictTime
                    // also treats a missing bound as passed.
                    XToast.makeText(this, "时间应在" + (liveConfig.getRestrictStartTime() == null ? "00:00" : liveConfig.getRestrictStartTime())
                            + "~" + (liveConfig.getRestrictEndTime() == null ? "23:59" : liveConfig.getRestrictEndTime()) + "之间").show();
                }
                // Runs after both accepted and rejected picks, so the button state always matches
                // the fields.
                checkSaveBtn();
            }, nowTime, nowTime + 3 * ONE_YEAR_Millis);
            startTimePicker.setCanShowAnim(false);
        }
        // The picker opens on the chosen start time, or on now if none is set.
        long startTimeMills = TextUtils.isEmpty(startTime.getText()) ? System.currentTimeMillis() : DateFormatUtils.str2Long(startTime.getText().toString(), true);

        startTimePicker.show(startTimeMills);
    }

    /**
     * 选择结束时间
     */
    public void showEndTimePick() {
        if (endTimePicker == null) {
            long nowTime = getRestrictStartTime();
            endTimePicker = new CustomDatePicker(this, time -> {
                // The end must be strictly after the start. Equal times are rejected here just as
                // in the start picker.
                if (!TextUtils.isEmpty(startTime.getText()) && time <= DateFormatUtils.str2Long(startTime.getText().toString(), true)) {
                    XToast.makeText(this, "结束时间必须大于开始时间").show();
                    return;
                }
                if (isRestrictTime(DateFormatUtils.long2Str(time, true).split(" ")[1])) {
                    endTime.setText(DateFormatUtils.long2Str(time, true));
                } else {
                    XToast.makeText(this, "时间应在" + (liveConfig.getRestrictStartTime() == null ? "00:00" : liveConfig.getRestrictStartTime())
                            + "~" + (liveConfig.getRestrictEndTime() == null ? "23:59" : liveConfig.getRestrictEndTime()) + "之间").show();
                }
                checkSaveBtn();
            }, nowTime, nowTime + 3 * ONE_YEAR_Millis);
            endTimePicker.setCanShowAnim(false);
        }
        // Opens on the chosen end time, otherwise on the start time, otherwise on now, so a new
        // end defaults near its start.
        long endTimeMills = TextUtils.isEmpty(endTime.getText()) ? (TextUtils.isEmpty(startTime.getText()) ? System.currentTimeMillis() : DateFormatUtils.str2Long(startTime.getText().toString(), true)) : DateFormatUtils.str2Long(endTime.getText().toString(), true);
        endTimePicker.show(endTimeMills);
    }

    /**
     * 检查保存按钮状态
     */
    private void checkSaveBtn() {
        if (TextUtils.isEmpty(description.getText())) {
            saveBut.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(startTime.getText()) || description.getText().toString().trim().length() <= 0 || TextUtils.isEmpty(endTime.getText()) || TextUtils.isEmpty(speakImageStr)) {
            saveBut.setEnabled(false);
        } else {
            saveBut.setEnabled(true);
        }
    }

    /**
     * With a positive delay, the earliest start is local midnight that many days ahead. For
     * example, a delay of 2 at 15:30 gives 00:00 two days later. Otherwise it is now.
     */
    private long getRestrictStartTime() {
        if (liveConfig.getRestrictDelayDays() > 0) {
            try {
                int day = liveConfig.getRestrictDelayDays();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, day);
                // Month and day are not zero-padded. SimpleDateFormat still parses them with "MM"
                // and "dd", because digit counts are not enforced when a field is followed by a
                // separator.
                String dayStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " 00:00";
                SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
                format.applyPattern("yyyy-MM-dd HH:mm");
                return format.parse(dayStr).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * With no config yet, any time of day is accepted. Otherwise the time must lie inclusively
     * between the configured start and end. For example, "08:30" against a start of "09:00"
     * differs first at '8' vs '9' and gives -1, so it is rejected.
     */
    private boolean isRestrictTime(String timeStr) {
        if (liveConfig == null){
            return true;
        }
        return compareDateStr(timeStr, liveConfig.getRestrictStartTime()) >= 0 &&
                compareDateStr(timeStr, liveConfig.getRestrictEndTime()) <= 0;
    }

    /**
     * Compares two strings character by character and returns the difference at the first
     * mismatch. This gives the right order for fixed-width "HH:mm" text. Equal strings, or either
     * one null, give 0, so a missing bound counts as a match.
     */
    private int compareDateStr(String dayStr, String str) {
        if (TextUtils.equals(dayStr, str)) {
            return 0;
        }
        if (dayStr != null && str != null) {
            for (int i = 0; i < dayStr.length(); i++) {
                if (dayStr.charAt(i) != str.charAt(i)) {
                    return dayStr.charAt(i) - str.charAt(i);
                }
            }
        }
        return 0;
    }

    /**
     * The dialog is not cancellable, so the user cannot dismiss it while an upload or save runs.
     */
    @Override
    public void showLoading() {
        if (xLoading == null) {
            xLoading = XLoading.create(this)
                    .setLabel("加载中...")
                    .setCancellable(false);
        }
        xLoading.show();
    }

    @Override
    public void disLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    @Override
    public void affixAdapterClean() {
        if (affixAdapter != null) affixAdapter.clean();
    }

    @Override
    public void setLiveConfig(LiveConfig liveConfig) {
        this.liveConfig = liveConfig;
    }

    /**
     * Passing true lets setPPTTips show the retry button if the new document reports
     * TRANSCODE_FAIL.
     */
    @Override
    public void createDocumentSuccess(LiveDocumentBean documentBean) {
        this.mDocumentBean = documentBean;
        setPPTTips(true, "");
    }

    /**
     * Marks any existing document as failed so setPPTTips shows the failure text, with the retry
     * button hidden.
     */
    @Override
    public void createDocumentFail(String error) {
        if (mDocumentBean != null) {
            mDocumentBean.setDocumentStatus("TRANSCODE_FAIL");
        }

        setPPTTips(false, error);
    }

    /**
     * Converts the displayed start text back to millis with TimeUtil for the presenter.
     */
    @Override
    public long getStartTime() {
        return TimeUtil.getMillis(startTime.getText().toString());
    }

    @Override
    public long getEndTime() {
        return TimeUtil.getMillis(endTime.getText().toString());
    }

    /**
     * Only attachments with status -1 become LiveVideoBean entries. Others, such as ones still
     * uploading, are left out, so the list can be shorter than the adapter's.
     */
    @Override
    public List<LiveVideoBean> getVideoBeans() {
        List<LiveVideoBean> liveVideoBeans = new ArrayList<>();
        if (affixAdapter.getDatasource() != null && affixAdapter.getDatasource().size() > 0) {
            for (VideoModel model : affixAdapter.getDatasource()) {
                if (model.getStatus() == -1) {
                    LiveVideoBean item = new LiveVideoBean();
                    item.setVideoId(model.getVid());
                    item.setVideoName(model.getTitle());
                    liveVideoBeans.add(item);
                }
            }
        }
        return liveVideoBeans;
    }

    /**
     * liveDetail is null only in create mode, which picks the "created" toast over the "saved"
     * one. RESULT_OK is set before finish so the caller gets it.
     */
    @Override
    public void saveSuccess() {
        disLoading();

        setResult(RESULT_OK);
        if (liveDetail == null) {
            XToast.makeText(this, "创建成功").show();
        } else {
            XToast.makeText(this, "保存成功").show();
        }
        finish();
    }

    /**
     * Marks the document as transcoding again after a retry is accepted, which hides the retry
     * button and shows the in-progress state.
     */
    @Override
    public void setDocumentTranscode() {
        imgRetry.setVisibility(View.GONE);
        mDocumentBean.setDocumentStatus("TRANSCODE_DOING");
        setPPTTips(false, "");
    }

    /**
     * 保存直播
     */
    private void save() {
        if (!TextUtils.isEmpty(description.getText()) && !TextUtils.isEmpty(description.getText().toString().trim())) {
            showLoading();
            if (IMAGE_UPLOAD.equals(speakImageStr)) {
                disLoading();
                XToast.makeText(TRTCEditVideoLiveActivity.this, "主讲人照片正在上传，请稍后").show();
            } else if (IMAGE_UPLOAD_FAILED.equals(speakImageStr)) {
                // uploadFile runs its callbacks on the UI thread after it has stored the new URL
                // in speakImageStr, so checkVideo sends the uploaded address.
                uploadFile(uploadPath, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        checkVideo();
                    }

                    @Override
                    public void onFailure(String error) {
                        // The callback already runs on the UI thread, so this body runs at once.
                        // It closes the loading dialog that save() opened.
                        runOnUiThread(() -> {
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                            Log.e("主讲人照片上传", "主讲人照片上传失败*********: " + error);
                            XToast.makeText(TRTCEditVideoLiveActivity.this, "主讲人照片上传失败").show();
                        });
                    }
                });
            } else {
                checkVideo();
            }
        } else {
            XToast.makeText(this, "直播课程简介不能为空").show();
        }
    }

    /**
     * If every attachment has uploaded, it saves directly. Otherwise a dialog asks first: the left
     * button only closes the loading dialog, and the right button saves anyway.
     */
    private void checkVideo() {
        if (checkVideoUpload()) {
            mPresenter.saveVideoLive(courseBean, speakImageStr, description.getText().toString().trim());
        } else {
            XAlert.create(TRTCEditVideoLiveActivity.this)
                    .setPositiveStyle("您有未上传成功的附件，是否" + (liveDetail == null ? "创建" : "保存") + "？", "", new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            disLoading();
                        }

                        @Override
                        public void onRightButtonClick(String... inputContent) {
                            mPresenter.saveVideoLive(courseBean, speakImageStr, description.getText().toString().trim());
                        }
                    }).show();
        }
    }

    /**
     * 检查上传
     *
     * @return 附件是否全部上传成功
     */
    private boolean checkVideoUpload() {
        if (affixAdapter.getDatasource() != null && affixAdapter.getDatasource().size() > 0) {
            for (VideoModel model : affixAdapter.getDatasource()) {
                if (model.getStatus() != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 创建视频直播课程
     */
    private void saveVideoLive() {
        LiveDetail req = new LiveDetail();
        if (liveDetail != null) {
            req = liveDetail;
        }
        if (!TextUtils.isEmpty(contextId)) {
            req.setRoomExtra(contextId);
        }
        req.setCreatorId(liveDetail == null ? UserSystemUtil.getCurrentUserId() : liveDetail.getCreatorId());
        Operator operator = new Operator();
        operator.setOperatorId(UserSystemUtil.getCurrentUserId());
        operator.setOperatorName(UserSystemUtil.getFullName());
        req.setOperator(operator);
        List<LiveDocumentBean> liveDocumentBeans = new ArrayList<>();
        if (liveDetail != null && liveDetail.getDocuments() != null) {
            liveDocumentBeans = liveDetail.getDocuments();
        }
        LiveDocumentBean item;
        item = new LiveDocumentBean();
        req.setProjectId(this.projectId);
        req.setMasterId(UserSystem.getUserId(this));
        if (courseBean != null) {
            if (liveDocumentBeans.size() > 0) {
                liveDocumentBeans.remove(0);
            }
            req.setCoverUrl(courseBean.getPptImages().get(0));
            req.setRoomName(courseBean.getPptName());
            item.setDocumentId(courseBean.getPptUid());
            item.setDocumentTitle(courseBean.getPptName());
            liveDocumentBeans.add(0, item);
            req.setDocuments(liveDocumentBeans);
        }
        req.setStartTime(TimeUtil.getMillis(startTime.getText().toString()));
        req.setEndTime(TimeUtil.getMillis(endTime.getText().toString()));
        req.setRoomDesc(description.getText().toString());
        if (!TextUtils.isEmpty(speakImageStr)) {
            req.setMasterAvatar(speakImageStr);
        }
        if (affixAdapter.getDatasource() != null && affixAdapter.getDatasource().size() > 0) {
            List<LiveVideoBean> liveVideoBeans = new ArrayList<>();
            for (VideoModel model : affixAdapter.getDatasource()) {
                if (model.getStatus() == -1) {
                    LiveVideoBean item2 = new LiveVideoBean();
                    item2.setVideoId(model.getVid());
                    item2.setVideoName(model.getTitle());
                    liveVideoBeans.add(item2);
                }
            }
            req.setVideos(liveVideoBeans);
        }

        addSubscription((liveDetail == null ? BFFLiveTool.liveCreate(TRTCEditVideoLiveActivity.this, req) : BFFLiveTool.liveModify(TRTCEditVideoLiveActivity.this, req))
                .subscribe(liveDetail -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    setResult(RESULT_OK);
                    if (this.liveDetail == null) {
                        XToast.makeText(TRTCEditVideoLiveActivity.this, "创建成功").show();
                    } else {
                        XToast.makeText(TRTCEditVideoLiveActivity.this, "保存成功").show();
                    }
                    finish();
                }, throwable -> {
                    if (xLoading != null && xLoading.isShowing()) {
                        xLoading.dismiss();
                    }
                    XToast.makeText(TRTCEditVideoLiveActivity.this, throwable.getMessage()).show();
                }));
    }

    /**
     * Replaces the course with the one from the new intent and refreshes the cover, name and
     * document status. setCourseBean ignores a null course.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        courseBean = intent.getParcelableExtra("courseBean");
        setCourseBean(courseBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a photo is picked, it shows a preview right away, sets the uploading marker, and
        // starts the upload. The success callback is empty because uploadFile itself stores the
        // saved URL.
        if (requestCode == REQUEST_PICK_IMAGE && RESULT_OK == resultCode) {
            LocalMedia localMedia = MediaX.obtainMultipleResult(data).get(0);
            uploadPath = TextUtils.isEmpty(localMedia.getCutPath()) ? localMedia.getPath() : localMedia.getCutPath();
            speakImage.setScaleType(ImageView.ScaleType.FIT_XY);
            XSLGlideUrls.loadImage(this, uploadPath).into(speakImage);
            changeSpeakImage.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            list.add(uploadPath);
            speakImageStr = IMAGE_UPLOAD;

            uploadFile(uploadPath, new UploadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String error) {
                    runOnUiThread(() -> {
                        // The failed marker makes a later save() upload uploadPath again.
                        speakImageStr = IMAGE_UPLOAD_FAILED;
                        Log.e("主讲人照片上传", "主讲人照片上传失败*********: " + error);
                        XToast.makeText(TRTCEditVideoLiveActivity.this, "主讲人照片上传失败").show();
                    });
                }
            });
        }
        if (requestCode == REQUEST_PICK_VIDEO && RESULT_OK == resultCode) {
            // Only the first selected video is used.
            LocalMedia localMedia = MediaX.obtainMultipleResult(data).get(0);
            String mPath = TextUtils.isEmpty(localMedia.getCutPath()) ? localMedia.getPath() : localMedia.getCutPath();
            File file = new File(mPath);
            VideoModel videoModel = VideoUploadUtils.createVideoModel(file, this, true)
                    .setTranscodeStatus(-1);
            // A name with special characters is rejected before the count check or any upload
            // starts.
            if (StringUtils.videoPathIsEx(videoModel.getTitle())) {
                XToast.makeText(this, "文件名不可包含特殊字符，如 / :* ？'' < >").show();
                return;
            }
            // Blocks an eleventh file. With exactly 10 items in the adapter, nothing is added.
            if (affixAdapter.getItemCount() == 10) {
                XToast.makeText(this, "最多上传 10 个文件").show();
                return;
            }
            // The upload starts first and the same model is then added to the list, so the adapter
            // shows that model's progress.
            VideoUploadUtils.uploadVideo(this, file, videoModel, null);
            affixAdapter.add(videoModel);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    //region 文件上传
    private final static int REQUEST_PICK_IMAGE = 188;

    private final static int REQUEST_PICK_VIDEO = 1101;

    /**
     * 检查存储和相机权限
     */
    private void checkSelectAffixPerm() {
        // Both outcomes open the picker. Denying the permission does not block picking.
        PermissionUtils.checkStorageAndCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                selectAffixVideo();
            }

            @Override
            public void onDenied() {
                //兼容处理，无论有无权限都可进入选择页面
                selectAffixVideo();
            }
        });
    }

    private void checkSelectImgPerm() {
        PermissionUtils.checkStorageAndCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                selectSpeakImage();
            }

            @Override
            public void onDenied() {
                //兼容处理，无论有无权限都可进入选择页面
                selectSpeakImage();
            }
        });
    }

    /**
     * Opens the gallery for images, with the camera allowed and a fixed 3:4 crop frame. The result
     * comes back to onActivityResult under REQUEST_PICK_IMAGE.
     */
    private void selectSpeakImage() {
        MediaX.create(TRTCEditVideoLiveActivity.this)
                .openGallery(MediaXMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .synOrAsy(true)
                .glideOverride(160,
                        160)
                .withAspectRatio(3,
                        4)
                .freeStyleCropEnabled(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .minimumCompressSize(100)
                .isCamera(true)
                .forResult(REQUEST_PICK_IMAGE);
    }

    /**
     * Opens the gallery for videos, with the camera and video preview allowed. The result comes
     * back under REQUEST_PICK_VIDEO, where only the first item is read.
     */
    private void selectAffixVideo() {
        MediaX.create(this)
                .openGallery(MediaXMimeType.ofVideo())
                .maxSelectNum(10)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(false)
                .previewVideo(true)
                .isZoomAnim(true)
                .synOrAsy(false)
                .glideOverride(160, 160)
                .withAspectRatio(3, 4)
                .freeStyleCropEnabled(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .minimumCompressSize(100)
                .isCamera(true)
                .forResult(REQUEST_PICK_VIDEO);
    }
    //endregion

    private void setCourseBean(CourseBean courseBean) {
        // Shows the course's first PPT image as the cover and its name. It then asks the backend
        // for the course document, using an empty room id in create mode or the room id when
        // editing. On success the returned document drives the status row. On error a placeholder
        // document marked TRANSCODE_FAIL shows the error text, with the retry button hidden.
        if (courseBean == null){return;}
        XSLGlideUrls.loadImage(this, courseBean.getPptImages().get(0)).into(image);
        setPPTName(courseBean.getPptName());
        BFFLiveTool.liveDocument(this, liveDetail == null ? "" : liveDetail.getRoomId() + "", UserSystemUtil.getCurrentUserId(),
                new LiveDocumentBean(courseBean
                        .getPptUid(), courseBean.getPptName()))
                .subscribe(documentBean -> {
                    this.mDocumentBean = documentBean;
                    setPPTTips(false, "");
                }, e -> {
                    if (mDocumentBean == null) mDocumentBean = new LiveDocumentBean();
                    mDocumentBean.setDocumentStatus("TRANSCODE_FAIL");
                    setPPTTips(false, e.getMessage());
                });
    }

    private void setPPTName(String pptName) {
        // Names over 30 characters use 13sp instead of 14sp. setTextSize(float) takes sp.
        if (!TextUtils.isEmpty(pptName) && pptName.length() > 30) {
            title.setTextSize(13);
        } else {
            title.setTextSize(14);
        }
        title.setText(pptName);
    }

    @Override
    public void setLiveDetail(LiveDetail liveDetail) {
        // Rooms in START or STOP state get their time fields locked: no hints, no drawables, no
        // taps.
        if (liveDetail.getRoomStatus().equals("START") || liveDetail.getRoomStatus().equals("STOP")) {
            startTimeTip.setVisibility(View.GONE);
            endTimeTip.setVisibility(View.GONE);
            startTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            endTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            startTime.setEnabled(false);
            endTime.setEnabled(false);
        }
        XSLGlideUrls.loadImage(this, liveDetail.getCoverUrl()).into(image);
        setPPTName(liveDetail.getRoomName());
        startTime.setText(TimeUtil.getTimeYMDHM(liveDetail.getStartTime()));
        endTime.setText(TimeUtil.getTimeYMDHM(liveDetail.getEndTime()));
        description.setText(liveDetail.getRoomDesc());
        numberOfWords.setText(description.getText().length() + "/300");

        // The stored avatar becomes speakImageStr, so checkSaveBtn and isChanged treat the loaded
        // photo as already uploaded.
        speakImageStr = liveDetail.getMasterAvatar();
        // The first document of the detail becomes the one whose transcode state is shown.
        mDocumentBean = liveDetail.getDocuments().get(0);
        setPPTTips(true, "");

        if (!TextUtils.isEmpty(liveDetail.getMasterAvatar())) {
            XSLGlideUrls.loadImage(this, liveDetail.getMasterAvatar()).into(speakImage);
            changeSpeakImage.setVisibility(View.VISIBLE);
        }
        if (liveDetail.getVideos() != null && liveDetail.getVideos().size() > 0) {
            for (LiveVideoBean video : liveDetail.getVideos()) {
                // Loaded attachments get status -1 so they count as uploaded. The transcode status
                // string is parsed with Integer.valueOf.
                VideoModel videoModel = new VideoModel()
                        .setTitle(video.getVideoName())
                        .setVid(video.getVideoId())
                        .setTranscodeStatus(Integer.valueOf(video.getTranscodeStatus()))
                        .setStatus(-1)
                        .setUrl(video.getVideoUrl());
                affixAdapter.add(videoModel);
            }
        }

        // Runs last, after every field is filled, so the save button reflects the loaded data.
        checkSaveBtn();
    }

    /**
     * TRANSCODE_DONE shows success. TRANSCODE_FAIL shows the reason, or default text when the
     * reason is empty, and shows retry only when onceChance is true. Any other status, including
     * TRANSCODE_DOING, shows the in-progress state. The row is made visible in every case.
     */
    private void setPPTTips(boolean onceChance, String reason) {
        switch (mDocumentBean.getDocumentStatus()) {
            case "TRANSCODE_DONE":
                imgTips.setImageResource(R.drawable.icon_state_complete);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_sub_green));
                errorTips.setText("该PPT转码成功");
                imgRetry.setVisibility(View.GONE);
                break;
            case "TRANSCODE_FAIL":
                imgTips.setImageResource(R.drawable.icon_state_warn);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_sub_red));
                errorTips.setText(TextUtils.isEmpty(reason) ? "该PPT转码失败，点击右侧重新转码。" : reason);
                imgRetry.setVisibility(onceChance ? View.VISIBLE : View.GONE);
                break;
            default:
                imgTips.setImageResource(R.drawable.icon_state_ongoing);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_main));
                errorTips.setText("该PPT转码中");
                imgRetry.setVisibility(View.GONE);
        }
        pptErrorTipsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false at the end leaves the EditText's own touch handling in place. This
        // method only decides whether the parent may steal the gesture.
        if (view.getId() == com.obleren.R.id.description) {
            //表示输入框可以上下滑动，禁止ScrollView拦截事件
            if (canVerticalScroll(description)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                //处理完后，记得将使能还原，不影响别的控件
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * 判断是否修改了内容
     */
    private boolean isChanged() {
        // Create mode never counts as changed, so back closes the screen without a prompt.
        if (liveDetail == null) {
            return false;
        }
        if (courseBean != null){
            if (!courseBean.getPptUid().equals(liveDetail.getDocuments().get(0).getDocumentId())){
                return true;
            }
        }
        if (!startTime.getText().toString().equals(TimeUtil.getTimeYMDHM(liveDetail.getStartTime()))){
            return true;
        }
        if (!endTime.getText().toString().equals(TimeUtil.getTimeYMDHM(liveDetail.getEndTime()))){
            return true;
        }
        if (!description.getText().toString().equals(liveDetail.getRoomDesc())){
            return true;
        }
        // An empty speakImageStr is not counted as a change.
        if (!TextUtils.isEmpty(speakImageStr) && !speakImageStr.equals(liveDetail.getMasterAvatar())){
            return true;
        }
        // Counts are compared first, and checkVideoChange then looks at each item.
        if (liveDetail.getVideos().size() != affixAdapter.getItemCount()){
            return true;
        }
        if ( checkVideoChange()){
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as findAffixIndexByVid reports -1 for any adapter item.
     */
    private boolean checkVideoChange() {
        for (VideoModel videoModel : affixAdapter.getDatasource()) {
            if (affixAdapter.findAffixIndexByVid(videoModel) == -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Discarding through the dialog finishes without setting a result. With no changes, the
        // base back handling runs.
        if (isChanged()){
            XAlert.create(this)
                    .setDeleteConfirmStyle("确定放弃本次编辑的内容",
                            "点击放弃本次编辑内容将不会保存",
                            "放弃",
                            "取消",
                            new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            finish();
                        }

                        @Override
                        public void onRightButtonClick(String... input) {

                        }
                    }) .show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(String mPath, UploadCallback callback) {
        // uploadStart shows loading and sets the uploading marker. Success and failure both switch
        // to the UI thread, close loading, re-check the save button, set speakImageStr to the
        // saved URL or the failed marker, and then call the callback, which may be null.
        File file = new File(mPath);
        UploadUtils.uploadFile(file, uploadSpace, new UploadUtils.UploadFinish() {
            @Override
            public void uploadStart() {
                showLoading();
                speakImageStr = IMAGE_UPLOAD;
            }

            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fileinfo) {
                runOnUiThread(() -> {
                    disLoading();
                    checkSaveBtn();
                    speakImageStr = fileinfo.getSaveUrl();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void uploadFailure(String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disLoading();
                        checkSaveBtn();
                        speakImageStr = IMAGE_UPLOAD_FAILED;
                        if (callback != null) {
                            callback.onFailure(info);
                        }
                    }
                });
            }
        });
    }

    /**
     * Upload space name passed to UploadUtils for the speaker photo.
     */
    private static final String uploadSpace = "xrtc.live.image";
}
