/*
 * Runs a screen that creates a new scheduled live video course or edits an existing one, and
 * submits the result through BusinessTool.saveLiveCourse. The mode comes from the launching
 * intent: a LiveCourse extra means edit mode, with its times converted from UTC to local text;
 * otherwise a CourseBean is shown for creation. Start and end times come from date pickers whose
 * range and allowed clock window depend on a config that loads asynchronously. An optional speaker
 * photo is picked, cropped and uploaded, and speakImageStr is shared between the upload callbacks
 * and save so that saving can wait for an upload or retry a failed one. Back navigation in edit
 * mode asks for confirmation when any field differs from the loaded course.
 */
package com.seltetro.patient.videoLive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.LiveCourse;
import com.welveza.business.module.LiveCoursesConfig;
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

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnTouchListener only so the description box can scroll its own text while sitting
 * inside a scrolling parent.
 */
public class EditVideoLiveActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView image;
    private TextView title;
    private TextView startTime;
    private TextView endTime;
    private EditText description;
    private TextView numberOfWords;
    private TextView saveBut;
    private TextView changeCourse;
    private TopBarView titleBar;
    private View courseLayout;
    private CustomDatePicker startTimePicker;
    private CustomDatePicker endTimePicker;
    private View changeSpeakImage;
    private ImageView speakImage;

    /**
     * Null until loadConfig succeeds. While it is null, both pickers refuse to open, and
     * isRestrictTime allows any time.
     */
    private LiveCoursesConfig config;

    /**
     * Non-null only in edit mode. onCreate overwrites its start and end times with local strings,
     * so isChanged compares local text with local text.
     */
    private LiveCourse liveCourse;
    /**
     * Set in create mode from the intent, and replaced by onNewIntent when another course arrives.
     * When non-null, saveVideoLive takes the ppt id, title and cover from it instead of from
     * liveCourse.
     */
    private CourseBean courseBean;
    private String projectId;
    private String contextId;
    private String patientId;

    /**
     * Both request codes are only passed to startActivityForResult by the start overloads;
     * onActivityResult here reacts only to the image picker's code.
     */
    private static final int REQUEST_CODE_CREATE = 111;
    private static final int REQUEST_CODE_EDIT = 112;

    /**
     * Uses 365-day years; these constants only set each picker's upper bound, three years after
     * its lower bound.
     */
    private static final long ONE_DAY_Millis = 24 * 60 * 60 * 1000L;
    private static final long ONE_YEAR_Millis = ONE_DAY_Millis * 365;

    private XLoading xLoading;

    /**
     * Marker values that speakImageStr holds in place of a URL. save tests them with equals to
     * decide whether to block, retry or proceed.
     */
    private static final String IMAGE_UPLOADING = "IMAGE_UPLOAD";
    private static final String IMAGE_UPLOAD_FAILED = "IMAGE_UPLOAD_FAILED";

    /**
     * Null until a photo is picked. After that it is one of the two markers or the URL from
     * uploadSuccess. Any non-empty value marks the edit as changed and replaces the speaker image
     * in saveVideoLive.
     */
    private String speakImageStr;
    /**
     * Local path of the most recently picked image, kept so save can upload it again after a
     * failure.
     */
    private String uploadPath;

    /**
     * Create-mode launch: no KEY_COURSE_ID extra is added, so onCreate takes the creation branch.
     */
    public static void start(Activity activity, String projectId, String contextId, CourseBean courseBean){
        Intent intent = new Intent(activity, EditVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("courseBean", courseBean);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE);
    }


    /**
     * Edit-mode launch: the course travels under KEY_COURSE_ID, and the patient id is kept only
     * for the course library selection.
     */
    public static void start(Activity activity, String projectId, String contextId, LiveCourse liveCourse, String patientId){
        Intent intent = new Intent(activity, EditVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("KEY_COURSE_ID", liveCourse);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * Delivers a chosen course without extras for project or context. With CLEAR_TOP and
     * SINGLE_TOP, an instance already in the task receives it through onNewIntent rather than a
     * new instance being created.
     */
    public static void start(Context context, CourseBean bean){
        Intent intent = new Intent(context, EditVideoLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("courseBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_video_live);
        titleBar = findViewById(com.obleren.R.id.title_bar);
        image = findViewById(com.obleren.R.id.image);
        title = findViewById(com.obleren.R.id.title);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        description = findViewById(com.obleren.R.id.description);
        numberOfWords = findViewById(R.id.number_of_words);
        saveBut = findViewById(R.id.save);
        changeCourse = findViewById(R.id.change_course);
        courseLayout = findViewById(R.id.course_layout);
        changeSpeakImage = findViewById(R.id.change_speak_image);
        speakImage = findViewById(R.id.speak_image);

        // The presence of this extra alone decides between edit mode and create mode below.
        liveCourse = getIntent().getParcelableExtra("KEY_COURSE_ID");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        patientId = getIntent().getStringExtra("KEY_PATIENT_ID");
        setOnClickListener();
        // Must come after projectId is read, because the config request is scoped to it.
        loadConfig();
        if(liveCourse == null){
            initTitleBar();
            courseBean = getIntent().getParcelableExtra("courseBean");
            setCourseBean(courseBean);
        }else {
            initEditTitleBar();
            // Converts to local "yyyy-MM-dd HH:mm" text so the pickers' str2Long parsing,
            // isChanged and the saved values all work with the displayed local strings.
            liveCourse.setStartTime(TimeUtil.utc2Local(liveCourse.getStartTime(), "yyyy-MM-dd HH:mm"));
            liveCourse.setEndTime(TimeUtil.utc2Local(liveCourse.getEndTime(), "yyyy-MM-dd HH:mm"));
            setLiveCourse(liveCourse);
        }
    }

    /**
     * Create mode: the right button confirms cancelling, save stays disabled until both times are
     * set, and course switching is hidden.
     */
    private void initTitleBar(){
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
                XAlert.create(EditVideoLiveActivity.this).setDeleteConfirmStyle("是否确认取消创建直播课程？",
                        "", "是", "否", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                                // The confirming left button closes the screen with RESULT_OK, not
                                // RESULT_CANCELED; the right button only dismisses the alert.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onRightButtonClick(String... editTextContents) {

                            }
                        }).show();
            }
        });
        saveBut.setText("创建");
        // Re-enabled only by a picker handler once both the start and end fields hold text.
        saveBut.setEnabled(false);
        changeCourse.setVisibility(View.GONE);
    }

    /**
     * Edit mode: the right button does nothing, and save stays enabled because the times arrive
     * prefilled. Change-course opens the library with the project and patient ids.
     */
    private void initEditTitleBar(){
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
        changeCourse.setOnClickListener(v -> {
            CourseLibraryActivity.selectCourse(this, projectId, patientId);
        });
    }

    private void setOnClickListener() {
        startTime.setOnClickListener(v -> {
            showStartTimePick();
        });

        endTime.setOnClickListener(v -> {
            showEndTimePick();
        });

        description.setOnTouchListener(this);

        // Previews the newly selected course if there is one; otherwise it uses the edited
        // course's ppt id and document title.
        courseLayout.setOnClickListener(v -> {
            if(courseBean == null){
                VideoLiveCoursePreviewActivity.start(this, liveCourse.getPptUid(), liveCourse.getDocumentTitle());
            }else {
                VideoLiveCoursePreviewActivity.start(this, courseBean);
            }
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
                // Shows the current length against 300, for example "42/300"; the count is
                // refreshed after every edit.
                numberOfWords.setText(description.getText().length() + "/300");
            }
        });

        saveBut.setOnClickListener(v -> {
            save();
        });

        speakImage.setOnClickListener(v -> {
            // Tapping the photo itself opens the picker only while it has no tag; the separate
            // change button always opens it.
            if(speakImage.getTag() == null) {
                checkSelectImgPerm();
            }
        });

        changeSpeakImage.setOnClickListener(v -> {
            checkSelectImgPerm();
        });

    }

    /**
     * scrollRange is the laid-out text height minus the inner visible height. For a 500 px layout
     * in a 300 px view with 20 px top and bottom padding, the range is 500 − 260 = 240, and any
     * scrollY from 0 to 238 returns true. When the text is shorter, for example a 100 px layout,
     * the range is −160 and scrollY 0 returns false.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0){
            return false;
        }
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    /**
     * If the config is missing, it toasts and starts another load instead of opening. The picker
     * is built once, so its bounds (the restricted start plus three years) are fixed at the first
     * open.
     */
    public void showStartTimePick() {
        if(config == null){
            XToast.makeText(this, "直播配置加载失败").show();
            loadConfig();
            return;
        }
        if(startTimePicker == null) {
            long startTime = getRestrictStartTime();
            long endTime = startTime + 3 * ONE_YEAR_Millis;
            startTimePicker =
                    new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(long timestamp) {
                            // A new start must be strictly before any end already chosen; equal
                            // times are rejected.
                            if(!TextUtils.isEmpty(EditVideoLiveActivity.this.endTime.getText()) &&
                                    timestamp >= DateFormatUtils.str2Long(EditVideoLiveActivity.this.endTime.getText().toString(), true)) {
                                XToast.makeText(EditVideoLiveActivity.this, "开始时间必须小于结束时间").show();
                                return;
                            }
                            // Checks only the clock part after the first space of the formatted
                            // timestamp against the configured window.
                            if(isRestrictTime(DateFormatUtils.long2Str(timestamp, true).split(" ")[1])){
                                EditVideoLiveActivity.this.startTime.setText(DateFormatUtils.long2Str(timestamp, true));
                                // Save becomes available only once both times exist, which covers
                                // picking the end first.
                                if(!TextUtils.isEmpty(EditVideoLiveActivity.this.endTime.getText()) && !saveBut.isEnabled()){
                                    saveBut.setEnabled(true);
                                }
                            }else {
                                // Missing window bounds are shown as 0:00 and 23:59.
                                XToast.makeText(EditVideoLiveActivity.this, "时间应在" + (config.getRestrict_start_time() == null ? "0:00" : config.getRestrict_start_time()) + "~" +
                                        (config.getRestrict_end_time() == null ? "23:59" : config.getRestrict_end_time()) + "之间").show();
                            }
                        }
                    }, startTime, endTime);
            startTimePicker.setCanShowAnim(false);
        }
        long today = System.currentTimeMillis();
        // Reopens at the chosen start, or at the current time when the field is empty.
        long timestamp = TextUtils.isEmpty(startTime.getText()) ? today : DateFormatUtils.str2Long(startTime.getText().toString(), true);
        startTimePicker.show(timestamp);
    }

    public void showEndTimePick() {
        if(config == null){
            XToast.makeText(this, "直播配置加载失败").show();
            loadConfig();
            return;
        }
        if(endTimePicker == null) {
            final long startTime = getRestrictStartTime();
            long endTime = startTime + 3 * ONE_YEAR_Millis;
            endTimePicker =
                    new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(long timestamp) {
                            // A new end must be strictly after any chosen start.
                            if(!TextUtils.isEmpty(EditVideoLiveActivity.this.startTime.getText()) &&
                                    timestamp <= DateFormatUtils.str2Long(EditVideoLiveActivity.this.startTime.getText().toString(), true)) {
                                XToast.makeText(EditVideoLiveActivity.this, "结束时间必须大于开始时间").show();
                                return;
                            }
                            if(isRestrictTime(DateFormatUtils.long2Str(timestamp, true).split(" ")[1])){
                                EditVideoLiveActivity.this.endTime.setText(DateFormatUtils.long2Str(timestamp, true));
                                if(!TextUtils.isEmpty(EditVideoLiveActivity.this.startTime.getText()) && !saveBut.isEnabled()){
                                    saveBut.setEnabled(true);
                                }
                            }else {
                                XToast.makeText(EditVideoLiveActivity.this, "时间应在" + (config.getRestrict_start_time() == null ? "0:00" : config.getRestrict_start_time()) + "~" +
                                        (config.getRestrict_end_time() == null ? "23:59" : config.getRestrict_end_time()) + "之间").show();
                            }
                        }
                    }, startTime, endTime);
            endTimePicker.setCanShowAnim(false);
        }
        long timestamp;
        // Opens at the existing end if set, otherwise at the start if set, otherwise at the
        // current time.
        if(TextUtils.isEmpty(EditVideoLiveActivity.this.endTime.getText())){
            timestamp = TextUtils.isEmpty(startTime.getText()) ? System.currentTimeMillis() : DateFormatUtils.str2Long(startTime.getText().toString(), true);
        }else {
            timestamp = DateFormatUtils.str2Long(EditVideoLiveActivity.this.endTime.getText().toString(), true);
        }
        endTimePicker.show(timestamp);
    }

    /**
     * When the restriction is on with a positive delay, it returns local midnight of today plus
     * that many days. Month and day are built without zero padding and parsed with yyyy-MM-dd. Any
     * exception, or a delay of zero or less, falls back to the current instant.
     */
    private long getRestrictStartTime(){
        if(config.isEnable_time_restrict() && config.getRestrict_delay_days() > 0){
            try {
                int days = config.getRestrict_delay_days();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, days);
                String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
                dateFormat.applyPattern("yyyy-MM-dd");
                Date dateStr = dateFormat.parse(date);
                return dateStr.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * With no config, or with the restriction off, every time passes. Otherwise both bounds are
     * inclusive.
     */
    private boolean isRestrictTime(String timeStr){
        if(config == null || !config.isEnable_time_restrict()){
            return true;
        }
        return compareDateStr(timeStr, config.getRestrict_start_time()) >= 0
                && compareDateStr(timeStr, config.getRestrict_end_time()) <= 0;
    }

    /**
     * Compares character by character over the target's length and returns the first code
     * difference. For example, "09:30" against "08:00" gives '9' − '8' = 1. This matches clock
     * order only when both strings share the same zero-padded width. Equal strings, or a null on
     * either side, give 0, so a null bound always passes.
     */
    private int compareDateStr(String target, String base){
        if(TextUtils.equals(target, base)){
            return 0;
        }
        if(target != null && base != null){
            for(int i = 0; i < target.length(); i++){
                if(target.charAt(i) != base.charAt(i)){
                    return target.charAt(i) - base.charAt(i);
                }
            }
        }
        return 0;
    }

    /**
     * Asynchronous: config stays null until success. On error it shows the message, and the next
     * picker tap tries again.
     */
    private void loadConfig() {
        addSubscription(BusinessTool.getLiveCoursesConfig(this, projectId).subscribe(config -> {
            EditVideoLiveActivity.this.config = config;
        }, throwable -> {
            XToast.makeText(this, throwable.getMessage()).show();
        }));
    }

    /**
     * The loading dialog is shown before branching, so every branch must dismiss it, either
     * directly or through saveVideoLive.
     */
    private void save(){
        if(xLoading == null){
            xLoading = XLoading.create(this).setLabel("加载中...").setCancellable(false);
        }
        xLoading.show();
        // While an upload is running, it refuses and the user must tap save again after it
        // finishes.
        if(IMAGE_UPLOADING.equals(speakImageStr)){
            if(xLoading != null && xLoading.isShowing()){
                xLoading.dismiss();
            }
            XToast.makeText(this, "主讲人照片正在上传，请稍后").show();
        }else if(IMAGE_UPLOAD_FAILED.equals(speakImageStr)){
            uploadFile(uploadPath, new UploadCallback() {
                @Override
                public void onSuccess() {
                    saveVideoLive();
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(() -> {
                        if(xLoading != null && xLoading.isShowing()){
                            xLoading.dismiss();
                        }
                        XToast.makeText(EditVideoLiveActivity.this, "主讲人照片上传失败").show();
                    });
                }
            });
        }else {
            saveVideoLive();
        }
    }

    /**
     * Builds a fresh LiveCourse instead of changing the loaded one. Copying the existing uid as
     * courseId is what separates an update from a creation.
     */
    private void saveVideoLive(){
        LiveCourse liveCourse = new LiveCourse();
        liveCourse.setProjectId(projectId);
        liveCourse.setContextId(contextId);
        if(this.liveCourse != null){
            liveCourse.setCourseId(this.liveCourse.getUid());
            liveCourse.setSpeakerImage(this.liveCourse.getSpeakerImage());
        }
        if(courseBean != null){
            liveCourse.setPptUid(courseBean.getPptUid());
            liveCourse.setTitle(courseBean.getPptName());
            // Uses the first ppt image as the cover, so a CourseBean with an empty image list
            // cannot be saved.
            liveCourse.setCoverImage(courseBean.getPptImages().get(0));
        }else if(this.liveCourse != null){
            liveCourse.setPptUid(this.liveCourse.getPptUid());
            liveCourse.setTitle(this.liveCourse.getTitle());
            liveCourse.setCoverImage(this.liveCourse.getCoverImage());
        }
        // Sends the times as the displayed local text, in whatever form the picker or UTC
        // conversion produced.
        liveCourse.setStartTime(startTime.getText().toString());
        liveCourse.setEndTime(endTime.getText().toString());
        liveCourse.setDescription(description.getText().toString());
        // An uploaded URL replaces the speaker image copied above; when no photo was picked, the
        // edited course's image is kept.
        if(!TextUtils.isEmpty(speakImageStr)){
            liveCourse.setSpeakerImage(speakImageStr);
        }
        addSubscription(BusinessTool.saveLiveCourse(this, liveCourse).subscribe(liveCourseResult -> {
            if(xLoading != null && xLoading.isShowing()){
                xLoading.dismiss();
            }
            setResult(Activity.RESULT_OK);
            // The toast picks save versus create wording from whether the loaded course has a uid.
            if(this.liveCourse != null && !TextUtils.isEmpty(this.liveCourse.getUid())){
                XToast.makeText(this, "保存成功").show();
            }else {
                XToast.makeText(this, "创建成功").show();
            }
            finish();
        }, throwable -> {
            if(xLoading != null && xLoading.isShowing()){
                xLoading.dismiss();
            }
            XToast.makeText(this, throwable.getMessage()).show();
        }));
    }

    /**
     * A newly chosen course replaces courseBean and the header. liveCourse is kept, so saving
     * still updates the same course id.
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
        // 188 matches the code passed to forResult in selectSpeakImage. The cropped file is
        // preferred when cropping produced one.
        if(requestCode == 188 && Activity.RESULT_OK == resultCode){
            List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
            LocalMedia localMedia = selectList.get(0);
            String path;
            if(TextUtils.isEmpty(localMedia.getCutPath())){
                path = localMedia.getPath();
            }else {
                path = localMedia.getCutPath();
            }
            // Remembered so save can retry the upload after a failure.
            uploadPath = path;
            speakImage.setScaleType(ImageView.ScaleType.FIT_XY);
            XSLGlideUrls.loadImage(this, path).into(speakImage);
            changeSpeakImage.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            list.add(path);
            // Set before the upload call, so a save tapped before uploadStart fires is still
            // blocked.
            speakImageStr = IMAGE_UPLOADING;

            // Success needs no action here because uploadFile already stores the URL in
            // speakImageStr.
            uploadFile(path, new UploadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String message) {
                    runOnUiThread(() -> {
                        XToast.makeText(EditVideoLiveActivity.this, "主讲人照片上传失败").show();
                    });
                }
            });
        }
    }

    /**
     * Opens the image picker whether the storage and camera check reports granted or denied.
     */
    private void checkSelectImgPerm() {
        PermissionUtils.checkStorageAndCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                selectSpeakImage();
            }

            @Override
            public void onDenied() {
                selectSpeakImage();
            }
        });
    }

    /**
     * Single-image gallery with camera capture, a 4-column grid, and a fixed 3:4 crop frame. The
     * result comes back to onActivityResult under code 188.
     */
    private void selectSpeakImage(){
        MediaX.create(this)
                .openGallery(MediaXMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(3, 4)
                .freeStyleCropEnabled(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .minimumCompressSize(100)
                .isCamera(true)
                .forResult(188);
    }

    /**
     * A null bean leaves the header unchanged, which happens when the intent carried no course.
     */
    private void setCourseBean(CourseBean bean) {
        if(bean == null){
            return;
        }
        XSLGlideUrls.loadImage(this, bean.getPptImages().get(0)).into(image);
        title.setText(bean.getPptName());
    }

    /**
     * Fills every field from the loaded course. The counter is set explicitly alongside the text,
     * and the change-photo button appears only when a speaker image exists.
     */
    private void setLiveCourse(LiveCourse liveCourse){
        XSLGlideUrls.loadImage(this, liveCourse.getCoverImage()).into(image);
        title.setText(liveCourse.getTitle());
        startTime.setText(liveCourse.getStartTime());
        endTime.setText(liveCourse.getEndTime());
        description.setText(liveCourse.getDescription());
        numberOfWords.setText(description.getText().length() + "/300");
        if(!TextUtils.isEmpty(liveCourse.getSpeakerImage())){
            XSLGlideUrls.loadImage(this, liveCourse.getSpeakerImage()).into(speakImage);
            changeSpeakImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否改变
     * */
    private boolean isChanged(){
        // Create mode never counts as changed, so back leaves without a prompt there.
        if(liveCourse == null){
            return false;
        }
        // A newly chosen course counts as a change only when its ppt id differs from the loaded
        // one.
        if(courseBean != null && !courseBean.getPptUid().equals(liveCourse.getPptUid())){
            return true;
        }
        if(!startTime.getText().toString().equals(liveCourse.getStartTime())){
            return true;
        }

        if(!endTime.getText().toString().equals(liveCourse.getEndTime())){
            return true;
        }

        if(!description.getText().toString().equals(liveCourse.getDescription())){
            return true;
        }
        // Any photo pick counts as a change, even one whose upload is still running or has failed.
        if(!TextUtils.isEmpty(speakImageStr)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When there are changes, it asks first. The left button discards and finishes without
        // setting a result; the right button keeps editing.
        if(isChanged()){
            XAlert.create(this).setDeleteConfirmStyle("确定放弃本次编辑的内容",
                    "点击放弃本次编辑内容将不会保存", "放弃", "取消", new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            finish();
                        }

                        @Override
                        public void onRightButtonClick(String... editTextContents) {

                        }
                    }).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases both lazily built pickers, since they are created only on first use.
        if (startTimePicker != null) {
            startTimePicker.onDestroy();
            startTimePicker = null;
        }
        if (endTimePicker != null) {
            endTimePicker.onDestroy();
            endTimePicker = null;
        }
        super.onDestroy();
    }

    /**
     * uploadStart and uploadFailure set the marker, and uploadSuccess the photo's URL, before the
     * caller's callback runs, so a retry from save sees the current state.
     */
    private void uploadFile(String path, UploadCallback callback){
        UploadUtils.uploadFile(new File(path), "xrtc.live.image", new UploadUtils.UploadFinish() {
            @Override
            public void uploadStart() {
                speakImageStr = IMAGE_UPLOADING;
            }

            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                speakImageStr = fileInfo.getSaveUrl();
                if (callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void uploadFailure(String msg) {
                speakImageStr = IMAGE_UPLOAD_FAILED;
                if (callback != null){
                    callback.onFailure(msg);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the description has text to scroll, the parent is told not to intercept, so a drag
        // scrolls the text; on ACTION_UP interception is allowed again. Returning false lets the
        // EditText still handle the event.
        switch (v.getId()) {
            case com.obleren.R.id.description:
                if (canVerticalScroll(description)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        return false;
    }
}
