/*
 * Screen for editing one note of a medical record and adding attachments to it. onCreate builds
 * the layout and creates the presenter with header and footer views. It then adds a bottom bar
 * whose icons each run a permission check and open the gallery, camera, voice recorder or video
 * screen. Gallery picks come back to onActivityResult and are saved here on a single background
 * thread: each image is copied into the record directory if needed, thumbnailed and stored as an
 * attachment row linked to the note. Every other result goes to the presenter. Leaving by either
 * top-bar button or by back asks the presenter to save first.
 */
package com.welveza.medchart.patientnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.VoiceRecordActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.CheckAudioPermission;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.tools.VideoDispatchActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.patientnote.attachmentlist.EditNoteAttachmentListAdapter;
import com.welveza.medchart.patientnote.footerview.EditNoteFooterView;
import com.welveza.medchart.patientnote.headerview.EditNoteHeaderView;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.ViewUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.permission.XPermissionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditNoteActivity extends BaseActivity implements EditNoteMainView {

    /**
     * Intent extra keys read in init; the record and note id keys are also reused when starting
     * the capture screen.
     */
    public static final String EXTRA_KEY_MEDICAL_RECORD_ID = "uid";
    public static final String EXTRA_KEY_NOTE_ID = "event_uid";
    public static final String EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT = "isFollowupSaveContent";

    @BindView(R.id.edit_course_title)
    TopBarView topBar;
    @BindView(R.id.bottom_navigation_container)
    LinearLayout bottomIconContainer;
    @BindView(R.id.main_list)
    RecyclerView recyclerView;

    EditNotePresenter presenter;
    private EditNoteAttachmentListAdapter adapter;
    private EditNoteHeaderView headerView;
    private EditNoteFooterView footView;
    /**
     * Maps each bottom-bar drawable to its click handler. LinkedHashMap keeps insertion order,
     * which becomes the order in which icons are added, and a repeated drawable id would replace
     * the earlier handler.
     */
    private LinkedHashMap<Integer, View.OnClickListener> resources = new LinkedHashMap<>();
    /**
     * Created on the first gallery import and shut down in onDestroy; its single worker runs image
     * batches one after another in submission order.
     */
    private ExecutorService executorService;

    Activity activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before initView, which creates the header and footer views with it.
        activityContext = this;
        // initView must come before init because the presenter is constructed with the header and
        // footer views that initView creates. initBottomResources needs bottomIconContainer from
        // the layout set there.
        initView();
        init();
        initBottomResources();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MedChartDataAnalyzer.trackPageView("\u75c5\u7a0b\u9875");
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the base class tears down. shutdown lets an import
        // already submitted run to its end instead of interrupting it.
        presenter.stop();
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * Registers the four attachment sources in display order and then builds the bottom bar from
     * them. Each handler only requests permissions, the work happens in onGranted, and a denial
     * does nothing. The click is reported to the analytics helper right after the request starts,
     * whatever the user answers.
     */
    private void initBottomResources() {
        resources.put(R.drawable.edit_note_add_album_icon_selector, v -> {
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    presenter.trackAddAttachment("\u4ece\u76f8\u518c\u9009\u62e9\u56fe\u7247");
                    ViewUtil.closeKeyboard(activityContext, topBar);
                    // Multi-image picker capped at 20 images with cropping off. The result returns
                    // under request code 188, which onActivityResult handles itself.
                    MediaX.create(EditNoteActivity.this)
                            .openGallery(MediaXMimeType.ofImage())
                            .imageSpanCount(4)
                            .selectionMode(2)
                            .previewImage(true)
                            .maxSelectNum(20)
                            .isZoomAnim(true)
                            .enableCrop(false)
                            .synOrAsy(true)
                            .glideOverride(160, 160)
                            .minimumCompressSize(100)
                            .forResult(188);
                }

                @Override
                public void onDenied() {
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        resources.put(R.drawable.edit_note_add_camera_icon_selector, v -> {
            PermissionUtils.checkStorageAndCamera(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    presenter.trackAddAttachment("\u62cd\u7167");
                    ViewUtil.closeKeyboard(activityContext, topBar);
                    Intent intent = new Intent(activityContext, ContinuousCaptureActivity.class);
                    intent.putExtra("source", "附件");
                    intent.putExtra(EXTRA_KEY_MEDICAL_RECORD_ID, presenter.getMedicalRecordId());
                    intent.putExtra(EXTRA_KEY_NOTE_ID, presenter.getNoteId());
                    // The incoming int extra flag is passed on as the string "1" or "0"; any value
                    // other than 1, including a missing extra, becomes "0".
                    intent.putExtra("flag", getIntent().getIntExtra("flag", 0) == 1 ? "1" : "0");

                    // Request code 2 is not matched in onActivityResult, so the capture screen's
                    // result goes to presenter.refreshAttachmentList.
                    startActivityForResult(intent, 2);
                }

                @Override
                public void onDenied() {
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        resources.put(R.drawable.edit_note_add_voice_icon_selector, v -> {
            PermissionUtils.checkStorageAndAudio(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u97f3");
                    ViewUtil.closeKeyboard(activityContext, topBar);

                    // A second check after the runtime grant; if it reports no access, the user
                    // gets a warning and the recorder is not opened.
                    if (!CheckAudioPermission.hasAudioPermission()) {
                        ToastWrapper.warn(com.obleren.R.string.request_record_audio_authority);
                    } else {
                        Intent intent = new Intent(activityContext, VoiceRecordActivity.class);
                        // Like the camera's, this result under request code 5 is passed to the
                        // presenter.
                        startActivityForResult(intent, 5);
                    }
                }

                @Override
                public void onDenied() {
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        resources.put(R.drawable.edit_note_add_video_icon_selector, v -> {
            PermissionUtils.checkStorageAndCameraAndAudio(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u50cf");
                    ViewUtil.closeKeyboard(activityContext, topBar);
                    Intent intent = new Intent(activityContext, VideoDispatchActivity.class);
                    intent.putExtra("action_type", 1);
                    // Allows up to 20 clips; the result under request code 3 is handed to the
                    // presenter.
                    intent.putExtra("video_count_limit", 20);
                    startActivityForResult(intent, 3);
                }

                @Override
                public void onDenied() {
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Called once here. Each call appends a full new set of icons, so calling it again would
        // duplicate the bar.
        showBottomIcons();
    }

    private void initListener() {
        // Both buttons save through the presenter and then close the screen.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                presenter.saveAndQuit();
                EditNoteActivity.this.finish();
            }

            @Override
            public void rightClick() {
                presenter.saveAndQuit();
                EditNoteActivity.this.finish();
            }
        });
    }

    private void init() {
        String noteId = getIntent().getStringExtra(EXTRA_KEY_NOTE_ID);
        String medicalRecordId = getIntent().getStringExtra(EXTRA_KEY_MEDICAL_RECORD_ID);
        boolean isFollowupSaveContent = getIntent().getBooleanExtra(EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT, false);

        presenter = new EditNotePresenter(this, headerView, footView);
        // The presenter receives true unless the flag extra equals 1, the opposite of the test
        // used when starting the capture screen.
        presenter.init(noteId, medicalRecordId, getIntent().getIntExtra("flag", 0) != 1, isFollowupSaveContent);

        // The adapter needs the list's measured width, which is known only after layout, so
        // creation waits 100 ms. Until this runs, adapter is null and showAttachments would fail,
        // so presenter.start is called only after the adapter is attached.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter = new EditNoteAttachmentListAdapter(activityContext, recyclerView.getMeasuredWidth(), presenter.getNoteId(), presenter.getMedicalRecordId());
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // While the user drags, image loading pauses and the keyboard closes; both
                        // idle and settling resume loading.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            XSLImageLoader.getInstance().pause();
                            hideKeyboard();
                        } else {
                            XSLImageLoader.getInstance().resume();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                // Header and footer are the same instances handed to the presenter in init.
                adapter.setHeaderView(headerView);
                adapter.setFootView(footView);
                presenter.start();
            }
        }, 100);
    }

    private void initView() {
        setContentView(R.layout.edit_course_main_view);
        headerView = new EditNoteHeaderView(activityContext);
        footView = new EditNoteFooterView(activityContext);
        topBar.setRightSubmitText(getString(R.string.edit_patient_note_save));
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false));
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to hide from, so nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showAttachments(List<MedicalRecord_Affix> attachments, int count) {
        // Setting the adapter again after updating its data makes the list drop its current rows
        // and rebuild them from the new source.
        adapter.setDataSource(attachments, count);
        recyclerView.setAdapter(adapter);
    }


    public void showBottomIcons() {
        for (Map.Entry<Integer, View.OnClickListener> item : resources.entrySet()) {
            ImageView view = new ImageView(activityContext);
            view.setImageResource(item.getKey());
            // Zero width with weight 1 splits the container's width evenly when it lays out
            // horizontally, so four icons get a quarter each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            view.setOnClickListener(item.getValue());
            bottomIconContainer.addView(view);
        }
    }

    @Override
    public void setTitle(String title) {
        topBar.setTitle(title);
    }

    @Override
    public void showToast(String message) {
        ToastWrapper.showText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery pick is handled here. A cancelled pick and every other request
        // code, such as 2, 3 and 5 from the other icons, go to the presenter with their result
        // code.
        if (188 == requestCode && RESULT_OK == resultCode) {
            upLoadImages(MediaX.obtainMultipleResult(data));
        } else {
            presenter.refreshAttachmentList(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saving happens first, then the base class handles the key as usual.
            presenter.saveAndQuit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image loader's memory cache in addition to the default handling.
        XSLImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Runs on the executor so file copying and database writes stay off the UI thread, and reports
     * back through runOnUiThread. Items are processed from last to first. The first failing item
     * ends the task: images already processed stay in the database, and the loading dialog is
     * closed with a failure toast. An empty list skips the loop and still reports success.
     */
    private void upLoadImages(final List<LocalMedia> imageItems) {
        ProgressDialogWrapper.showLoading(this, "请稍等，图片保存中...");

        // Created lazily and reused, so a second import waits behind the first on the same single
        // thread.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(1);
        }

        executorService.submit(() -> {
            for (int i = imageItems.size() - 1; i >= 0; i--) {
                LocalMedia item = imageItems.get(i);
                String originalPath = item.getPath();
                if (originalPath == null || FileUtils.notExists(originalPath)) {
                    runOnUiThread(() -> {
                        upLoadResult(false);
                    });
                    return;
                }
                // Prefix test on the directory's string form. Anything outside it is copied
                // through its content Uri to a fresh name from ImageUtil.getImageFileName, and
                // originalPath then points at the copy.
                if (originalPath.startsWith(IOUtils.getExternalDirForRecord().toString())) {
                    // already in the record directory, no copy needed
                } else {
                    originalPath = ImageUtil.getImageFileName();
                    if (!com.welveza.baseService.FileUtils.copyFile(this, item.getUri(), Uri.fromFile(new File(originalPath)))) {
                        runOnUiThread(() -> {
                            upLoadResult(false);
                        });
                        return;
                    }
                }

                // Checked again because the path may now be the copy's destination.
                if (FileUtils.notExists(originalPath)) {
                    runOnUiThread(() -> {
                        upLoadResult(false);
                    });
                    return;
                }

                // The thumbnail is a 180 by 180 image written into the record directory under the
                // original file name with a c_ prefix.
                String thumbnailPath = getThumbnailPath(originalPath);
                ImageUtil.generateThumbnail(
                        thumbnailPath,
                        originalPath,
                        180,
                        180);

                // The stored path goes through localToServerRename. The type is "image", the size
                // is FileUtils.getFileSize as text, and the duration field is empty.
                MedicalRecord_Affix affix = getMedicalRecord_Affix(
                        ImageUtil.localToServerRename(originalPath),
                        "image",
                        FileUtils.getFileSize(originalPath) + "", "");

                setOtherList(affix);
            }

            // Creates the note's timeline row if it does not exist yet, so the note id the
            // attachments were linked to also has a timeline entry.
            if (Chart_TimelineDao.getInstance().findId(presenter.getNoteId()) == null) {
                Chart_Timeline timeline = getChart_Timeline();
                Chart_TimelineDao.getInstance().insertChart_Timeline(timeline);
            }

            runOnUiThread(() -> {
                upLoadResult(true);
            });
        });
    }

    /**
     * Runs on the UI thread. The dialog is closed, listeners are notified and the attachment list
     * is refreshed whether or not the import failed, so images saved before a failure still
     * appear.
     */
    private void upLoadResult(boolean result) {
        ProgressDialogWrapper.dismissLoading();
        if (!result) {
            ToastWrapper.faile(R.string.add_file_failed);
        }

        EventBus.getDefault().post(new EventMessage.EditPatientNoteEventMessage(71));
        presenter.updateAttachments();
    }

    private String getThumbnailPath(String photoPath) {
        // Takes the text after the last slash: "/a/b/x.jpg" gives "x.jpg" and a thumbnail path of
        // the record directory plus "/c_x.jpg". A path with no slash is used whole, since
        // lastIndexOf returns -1 and the substring starts at 0.
        String filename = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
        StringBuilder builder = new StringBuilder();
        builder.append(IOUtils.getExternalDirForRecord().toString())
                .append("/c_").append(filename);
        return builder.toString();
    }

    /**
     * Builds a blank timeline entry whose uid is the current note id, stamped with today's date,
     * the current user and the current time. Edit and upload status start at "0" and status at
     * "1".
     */
    public Chart_Timeline getChart_Timeline() {
        Chart_Timeline chart_timeline = new Chart_Timeline();
        chart_timeline.setUid(presenter.getNoteId());
        chart_timeline.setMedicalrecorduid(presenter.getMedicalRecordId());
        chart_timeline.setItemcontent("");
        chart_timeline.setItemtag("");
        chart_timeline.setItemtype("");
        chart_timeline.setItemdate(TimeUtil.getTimeYMD());
        String currentUser = UserSystemUtil.getCurrentUserId();
        chart_timeline.setCreator(currentUser);
        chart_timeline.setCreatetime(TimeUtil.gettimeYMDkkms());
        chart_timeline.setUpdatetime(TimeUtil.gettimeYMDkkms());
        chart_timeline.setEditstatus("0");
        chart_timeline.setUploadstatus("0");
        chart_timeline.setStatus("1");
        chart_timeline.setChanged();
        return chart_timeline;
    }

    /**
     * Fills only the file metadata, with empty tags and both times stamped now. The ids and the
     * link to the note are added later by setOtherList.
     */
    public MedicalRecord_Affix getMedicalRecord_Affix(
            String fileLocationPath,
            String m_type,
            String size,
            String second) {
        MedicalRecord_Affix medicalRecord_affix = new MedicalRecord_Affix();

        medicalRecord_affix.setTimetag("");
        medicalRecord_affix.setAttachtype("");
        medicalRecord_affix.setAttachtag("");
        medicalRecord_affix.setFiledescription("");
        medicalRecord_affix.setFilesize(size);
        medicalRecord_affix.setFilepath(fileLocationPath);
        medicalRecord_affix.setFiletype(m_type);
        medicalRecord_affix.setTimelength(second);
        medicalRecord_affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setUploadstatus("0");
        medicalRecord_affix.setOcrType(0);
        medicalRecord_affix.setStatus("1");

        return medicalRecord_affix;
    }

    /**
     * Completes the attachment with the record id, a new UUID and the owning user looked up from
     * the record, and inserts it. It then inserts an Event_Attach_R row tying that UUID to the
     * current note. The uid must be set before the link is built, since the link copies it. Called
     * on the executor thread for each imported image.
     */
    public void setOtherList(MedicalRecord_Affix affix) {
        affix.setMedicalrecorduid(presenter.getMedicalRecordId());
        affix.setUid(SystemUtils.generateUUID());
        affix.setUserid(MedicalRecordDao.getInstance().findUserId(presenter.getMedicalRecordId()));
        affix.setAttachmentuploadstatus("0");
        affix.setUploadstatus("0");
        affix.setChanged();
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);

        Event_Attach_R event_attach_r = new Event_Attach_R();
        event_attach_r.setMedicalrecorduid(presenter.getMedicalRecordId());
        event_attach_r.setEventuid(presenter.getNoteId());
        event_attach_r.setAttachuid(affix.getUid());
        event_attach_r.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_attach_r);
    }

    /**
     * Runs the same steps as the album handler registered in initBottomResources, reaching the
     * activity's presenter and views through the held reference; presenter must already be set.
     */
    static class AlbumPermissionCallback implements XPermissionUtils.XPermissionCallback {
        final EditNoteActivity activity;

        AlbumPermissionCallback(EditNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGranted() {
            activity.presenter.trackAddAttachment("\u4ece\u76f8\u518c\u9009\u62e9\u56fe\u7247");
            ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
            MediaX.create(activity)
                    .openGallery(MediaXMimeType.ofImage())
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .maxSelectNum(20)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .minimumCompressSize(100)
                    .forResult(188);
        }

        @Override
        public void onDenied() {
        }
    }

    /**
     * Same steps as the camera handler above, including the flag conversion and request code 2.
     */
    static class CameraPermissionCallback implements PermissionUtils.PermissionCallback {
        final EditNoteActivity activity;

        CameraPermissionCallback(EditNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGranted() {
            activity.presenter.trackAddAttachment("\u62cd\u7167");
            ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
            Intent intent = new Intent(activity.activityContext, ContinuousCaptureActivity.class);
            intent.putExtra("source", "附件");
            intent.putExtra(EditNoteActivity.EXTRA_KEY_MEDICAL_RECORD_ID, activity.presenter.getMedicalRecordId());
            intent.putExtra(EditNoteActivity.EXTRA_KEY_NOTE_ID, activity.presenter.getNoteId());
            intent.putExtra("flag", activity.getIntent().getIntExtra("flag", 0) == 1 ? "1" : "0");

            activity.startActivityForResult(intent, 2);
        }

        @Override
        public void onDenied() {
        }
    }

    /**
     * Same steps as the voice handler above, including the second audio check before opening the
     * recorder.
     */
    static class VoicePermissionCallback implements PermissionUtils.PermissionCallback {
        final EditNoteActivity activity;

        VoicePermissionCallback(EditNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGranted() {
            activity.presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u97f3");
            ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);

            if (!CheckAudioPermission.hasAudioPermission()) {
                ToastWrapper.warn(com.obleren.R.string.request_record_audio_authority);
            } else {
                Intent intent = new Intent(activity.activityContext, VoiceRecordActivity.class);
                activity.startActivityForResult(intent, 5);
            }
        }

        @Override
        public void onDenied() {
        }
    }

    /**
     * Same steps as the video handler above, with the 20-clip limit and request code 3.
     */
    static class VideoPermissionCallback implements PermissionUtils.PermissionCallback {
        final EditNoteActivity activity;

        VideoPermissionCallback(EditNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGranted() {
            activity.presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u50cf");
            ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
            Intent intent = new Intent(activity.activityContext, VideoDispatchActivity.class);
            intent.putExtra("action_type", 1);
            intent.putExtra("video_count_limit", 20);
            activity.startActivityForResult(intent, 3);
        }

        @Override
        public void onDenied() {
        }
    }
}
