/*
 * Records short videos from the back camera into MP4 files and returns them, with a title the user
 * types, as the activity result. onResume opens and configures the camera and attaches the preview
 * surface, and onPause stops any recording and releases the recorder and camera. A tap on the
 * record button prepares a MediaRecorder when none exists, starts it and a countdown timer; the
 * next tap cancels the timer and posts the stop one second later. stopRecording gives the camera
 * back, opens the finished file in a MediaPlayer to read its length, and registers a listener that
 * adds an XSLVideo to videoList. The recording flag, recorder, camera and videoList are shared by
 * the click handlers, the back press and the home-key receiver.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonInputDialogCallback;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.util.BackgroundUtil;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.drarorel.dossier.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecordActivity extends BaseActivity {
    private static final String TAG = VideoRecordActivity.class.getSimpleName();
    /**
     * Intent extra key for the maximum number of videos; onCreate defaults it to 1, and the record
     * button refuses to start once videoList.size() equals it.
     */
    public final static String VIDEO_COUNT_LIMIT = "video_count_limit";
    /**
     * Intent extra key for the maximum length in milliseconds, used both as the CountDownTimer
     * length and as MediaRecorder.setMaxDuration.
     */
    public final static String VIDEO_DURATION_LIMIT_MILLISECOND = "video_duration_limit";
    /**
     * 1048576 is 1024 * 1024 bits per second, which replaces the bit rate of the QUALITY_HIGH
     * profile.
     */
    public final static int VIDEO_BIT_RATE = 1048576;
    /**
     * Appended to KEY_VIDEO_SIZE to form the parameter key "video-size-values" that getVideoSizes
     * reads.
     */
    public final static String SUPPORTED_VALUES_SUFFIX = "-values";
    public final static String KEY_VIDEO_SIZE = "video-size";
    /**
     * On this device model isContinuousFocus returns false, so focus is started by autoFocus calls
     * instead of a continuous focus mode.
     */
    public static final String NOT_FOCUS_CONTINUOUS_MODEL = "SCH-I959";
    public final static int MAX_DURATION_DEFAULT_REACHED = 20000;

    private SurfaceView cameraPreview;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * True only between a successful recorder.start and setStopState or the dialog reset;
     * getDrawable reads it to pick the button icon.
     */
    private boolean recording;
    private TextView recordButton;
    private TextView positiveButton;
    private TextView cancelButton;
    private TextView titleCamera;
    /**
     * Result of the last prepareRecorder call; it is only refreshed when needPrepare finds no
     * recorder.
     */
    private boolean isPrepareSuccess;
    /**
     * Used only to read the length of each finished file; it is reset after every use and released
     * in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();

    /**
     * Videos whose length has been read; handed back as the result, or their files deleted on
     * cancel or reset.
     */
    private ArrayList<XSLVideo> videoList = new ArrayList<>();

    private String videoPath;
    private CountDownTimer timer;
    private VideoSizes videoSizes;
    /**
     * Count shown on the positive button; raised after a successful stop, lowered again if the
     * file cannot be read, and zeroed on reset.
     */
    private int videoCount;
    private int limit;
    private int maxDurationReached;
    /**
     * Stays non-null once the surface callback is attached, which lets initCameraPreview attach it
     * only once across resumes.
     */
    private SurfaceHolder surfaceHolder;
    private HomeKeyReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        limit = getIntent().getIntExtra(VIDEO_COUNT_LIMIT, 1);
        maxDurationReached = getIntent().getIntExtra(VIDEO_DURATION_LIMIT_MILLISECOND,MAX_DURATION_DEFAULT_REACHED);
        setOnClickListener();
        homeKeyReceiver = new HomeKeyReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerHomeKeyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the camera, so it is reopened on every resume; if that fails the
        // activity ends with RESULT_CANCELED.
        if (!initCamera()){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterHomeKeyReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled before stopping so no tick runs after the recorder is gone; the
        // releaseRecorder call that follows also frees a recorder that was prepared but never
        // started.
        if (recording) {
            timer.cancel();
            stopRecording();
        }
        releaseRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    private void initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_record_activity);
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        recordButton = (TextView) findViewById(R.id.camera_img);
        cancelButton = (TextView)findViewById(R.id.cancel_parent);
        positiveButton = (TextView) findViewById(R.id.positive);
        titleCamera = (TextView) findViewById(R.id.title_camera);
    }

    /**
     * Order matters: sizes, focus, orientation and recording hint are set on one Parameters
     * object, applied once, and only then is the preview attached. With no back camera
     * openBackFacingCamera returns null, getParameters throws a NullPointerException, and the
     * method returns false.
     */
    private boolean initCamera() {
        try {
            camera = openBackFacingCamera();
            Camera.Parameters parameters = camera.getParameters();
            setVideoSizes(parameters);
            setFocusMode(parameters);
            camera.setDisplayOrientation(90);
            applyRecordingHint(parameters);
            camera.setParameters(parameters);
            initCameraPreview();
            return true;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Could not initialize the Camera");
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(TAG, "Could not initialize the Camera");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The optimal size from CameraUtil is used only when it is narrower than the current preview;
     * for example a current 1920x1080 and an optimal 1280x720 switch the preview to 1280x720,
     * while an optimal 1920 or wider keeps the current size. The chosen size feeds getVideoSizes.
     */
    private void setVideoSizes(Camera.Parameters parameters){
        Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes());
        if(previewSize.width < parameters.getPreviewSize().width){
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }else {
            previewSize = parameters.getPreviewSize();
        }
        videoSizes = getVideoSizes(previewSize);
    }

    private void initCameraPreview(){
        if (surfaceHolder != null) {
            // The callback is already attached; a surface that outlived the pause gets the
            // preview now.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                startPreview(surfaceHolder);
            }
            return;
        }
        // First call only: keep the screen on, use push buffers and attach the callback that
        // drives the preview.
        surfaceHolder = cameraPreview.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        cameraPreview.setFocusable(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.w(TAG, "int surfaceCreated");
                startPreview(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.w(TAG, "int surfaceChanged");
                if (holder.getSurface() == null) {
                    return;
                }
                try {
                    // The preview is stopped before restarting it on the changed surface; a
                    // failure here is only printed.
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                startPreview(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.w(TAG, "in surfaceDestroyed");
                // Losing the surface releases the camera; onResume opens a new one.
                releaseCamera();
            }
        });
    }

    private void startPreview(SurfaceHolder holder){
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            // Without continuous focus, one autofocus pass is started each time the preview
            // starts.
            if(!isContinuousFocus()){
                camera.autoFocus(mAutoFocusCallback);
            }

        } catch (Exception e) {
            // Preview errors are only printed, so initCamera still returns true.
            e.printStackTrace();
        }
    }

    private void setOnClickListener(){
        recordButton.setOnClickListener(view -> {
            if(recording){
                // The stop is posted one second after the tap; recording stays true until
                // stopRecording runs.
                timer.cancel();
                new Handler().postDelayed(runnable,1000);
            }else {
                // Equality check against the limit: with the default limit of 1, a second tap
                // after one stored video shows the toast and returns.
                if(videoList.size()==limit){
                    showToast(String.format(getString(R.string.video_limit),limit));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // needPrepare is true whenever the recorder is null, which holds after every stop
                // or release, so each recording gets a fresh recorder and file path.
                if (needPrepare()) {
                    isPrepareSuccess = prepareRecorder();
                }
                if (isPrepareSuccess) {
                    beginRecording();
                    // beginRecording leaves recording false when start fails, so the timer starts
                    // only for a running recorder.
                    if (recording) {
                        timer.start();
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        cancelButton.setOnClickListener(v-> {
            // All recorded files are deleted before returning RESULT_CANCELED.
            deleteVideo(videoList);
            setResult(RESULT_CANCELED);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The naming dialog opens only when at least one video was stored.
                if (videoList.size()!=0){
                    showNameDialog();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
            public void showNameDialog() {
                DialogUtil.showInputDialog(VideoRecordActivity.this, getString(R.string.store_video_title),
                        getString(R.string.store_video_content), "", getString(R.string.create_video_tips),
                        20,getString(R.string.reset_video),getString(R.string.common_save),true, new CommonInputDialogCallback() {
                            @Override
                            public void onOKButtonClick(String videoTitle) {
                                // A blank title shows a toast and reopens the dialog, so the user
                                // stays in the dialog until a non-blank title or the reset button.
                                if(StringUtils.isBlank(videoTitle)){
                                    ToastWrapper.faile(R.string.savefaile_for_empty_name);
                                    showNameDialog();
                                }else {
                                    // An "action_type" extra of 2 routes to the publish menu; any
                                    // other value, including the default -1, returns the result
                                    // directly.
                                    boolean isEnterFromCircle = getIntent().getIntExtra("action_type",-1)== 2;
                                    if(isEnterFromCircle){
                                        showPublishDynamicDialog(videoList,videoTitle);
                                    }else{
                                        setIntentResult(videoList,videoTitle);
                                    }
                                }
                            }

                            @Override
                            public void onCancelButtonClick() {
                                // Deletes the files and clears the list and counter, so recording
                                // starts over from zero.
                                deleteVideo(videoList);
                                videoList.clear();
                                videoCount=0;
                                recording = false;
                                positiveButton.setText(getResources().
                                        getString(R.string.video_record_positive));
                            }
                        });
            }
        });

        cameraPreview.setOnClickListener(v->{
            // Tapping the preview refocuses only on the model without continuous focus.
            if(!isContinuousFocus()) {
                camera.autoFocus(mAutoFocusCallback);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Counts down the full allowed length in one-second ticks; with 20000 ms, a tick with
        // 19000 ms left shows the result of TimeUtil.sec2Time(19) in red.
        timer = new CountDownTimer(maxDurationReached,1000) {
            @Override
            public void onTick(long l) {
                String time = TimeUtil.sec2Time((int)(l/1000));
                titleCamera.setTextColor(Color.RED);
                titleCamera.setText(time);
            }

            @Override
            public void onFinish() {
                // Only warns; the recorder's MAX_DURATION_REACHED event is what stops the
                // recording at the limit.
                ToastWrapper.warn(R.string.video_record_alert_20s);
            }
        };
    }

    /**
     * The caller reads the "videoList" and "videoTitle" extras.
     */
    private void setIntentResult(ArrayList<XSLVideo> videoList, String videoTitle){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("videoList",videoList);
        intent.putExtra("videoTitle",videoTitle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showPublishDynamicDialog(ArrayList<XSLVideo> videoList, String videoTitle){
        DialogUtil.showMenuDialog(this, R.array.video_publish_operations, which -> {
            // Only menu indexes 0 and 1 end the activity; "publish_dynamic_type" is true for 0 and
            // false for 1, and any other index leaves the activity open.
            if(which < 2) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("videoList", videoList);
                intent.putExtra("videoTitle", videoTitle);
                intent.putExtra("publish_dynamic_type", which==0);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shared stop action posted by the record button, the back-press dialog and the home-key
     * receiver.
     */
    Runnable runnable = ()-> stopRecording() ;

    private void stopRecording(){
        // When recorder is null, stop throws a NullPointerException that this catch also handles,
        // so a stop with nothing recording only resets the UI.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Could not stopRecording:handle cleanup here");
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // recorder is freed, the camera relocked and nothing is counted.
            if (recorder != null) {
                releaseRecorder();
                camera.lock();
            }
            setStopState();
            return;
        }
        releaseRecorder();
        // Relocking gives the camera back to this activity after the recorder used it.
        camera.lock();
        // Counted before the file is checked; the catch below undoes it if the file cannot be
        // opened.
        videoCount++;
        positiveButton.setText(getResources().getText(R.string.video_record_positive)+"("+videoCount+")");
        if (isNotNull(videoPath)){
            try {
                player.setDataSource(videoPath);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // Reset so the player can take the next file.
                player.reset();
                videoCount--;
                positiveButton.setText(getResources().getText(R.string.video_record_positive)+"("+videoCount+")");
                setStopState();
                return;
            }
            player.setOnPreparedListener(mp-> {
                XSLVideo video = new XSLVideo();
                // Whole seconds, truncated: 12700 ms gives 12.
                int recordTime = player.getDuration() / 1000;
                // The player is reset as soon as the length is read, freeing it for the next file.
                player.reset();
                video.setVideoPath(videoPath);
                video.setRecordTime(recordTime);
                videoList.add(video);
                setStopState();
            });
        }
    }

    private void setStopState() {
        // Cleared before getDrawable runs so the normal icon is chosen.
        recording = false;
        BackgroundUtil.setTextViewBackground(recordButton,getDrawable());
        titleCamera.setText(R.string.video_recorded);
        titleCamera.setTextColor(getResources().getColor(R.color.white));
        positiveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void beginRecording() {
        try {
            recorder.start();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Could not startRecording:handle stopRecording here");
            e.printStackTrace();
            releaseRecorder();
            camera.lock();
            return;
        }
        // Set only once start succeeded, so the UI switches to the recording state.
        recording = true;
        // getDrawable sees recording as true here and returns the pressed icon, and the positive
        // and cancel buttons hide while recording.
        BackgroundUtil.setTextViewBackground(recordButton,getDrawable());
        positiveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private boolean prepareRecorder() {

        // Needs mounted external storage; otherwise a toast is shown and nothing is prepared.
        if(SDCardNotFound()) {
            return false;
        }

        videoPath = getVideoPath();
        LogUtil.w(TAG, "videoPath:" + videoPath);

        try {
            recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can take it with setCamera.
            camera.unlock();
            recorder.setCamera(camera);
            // Sources are set before setProfile, and setProfile before the output file, as
            // MediaRecorder requires.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setMaxDuration(maxDurationReached);
            setMediaRecorderListener();
            // Starts from the high-quality profile, then forces MPEG-4 with H.264, the frame size
            // chosen by getVideoSizes and VIDEO_BIT_RATE.
            CamcorderProfile profile = CamcorderProfile
                    .get(CamcorderProfile.QUALITY_HIGH);
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            profile.videoFrameWidth = videoSizes.width;
            profile.videoFrameHeight = videoSizes.height;
            profile.videoBitRate = VIDEO_BIT_RATE;
            recorder.setProfile(profile);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            // Matches the 90 degree display orientation set in initCamera.
            recorder.setOrientationHint(90);
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both recorder and camera are released and the camera is reopened through
            // initCamera; its return value is not checked here.
            releaseRecorder();
            releaseCamera();
            initCamera();
            return false;
        }
        return true;
    }

    /**
     * Opens every back-facing camera in turn, releasing the previous one, so the last back-facing
     * index is kept; with cameras 0 back and 1 front it opens 0, and with none it returns null.
     */
    private Camera openBackFacingCamera() {
        int cameraCount;
        Camera camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (camera != null) {
                    camera.release();
                }
                camera = Camera.open(camIdx);
            }
        }
        return camera;
    }

    private void setMediaRecorderListener() {
        recorder.setOnInfoListener((mr, what, extra) -> {
            switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN: {
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_UNKNOWN extra is :" + extra);
                    break;
                }
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra is :" + extra);
                    // This is what ends a recording that reaches maxDurationReached.
                    stopRecording();
                    break;
                }
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra is :" + extra);
                    break;
                }
                default:
                    break;
            }
        });
        // Recorder errors are only logged.
        recorder.setOnErrorListener((mr, what, extra) -> LogUtil.e(TAG, " onError extra is :" + extra));
    }

    /**
     * On models other than NOT_FOCUS_CONTINUOUS_MODEL, continuous video focus is preferred and
     * auto focus is the fallback; if neither is supported the mode is left unchanged.
     */
    private void setFocusMode(Camera.Parameters params) {
        if (isContinuousFocus()) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                LogUtil.w(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                LogUtil.w(TAG, "FOCUS_MODE_AUTO");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    private void releaseRecorder() {
        if (recorder == null) {
            return;
        }
        // Nulling the field after release makes needPrepare true and turns repeat calls into
        // no-ops.
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    private void releaseCamera() {
        // Repeat calls, such as from onPause and surfaceDestroyed, return here once the field is
        // null.
        if (camera == null) {
            return;
        }
        try {
            // reconnect retakes the camera lock lost by unlock. Any error is only logged, and the
            // camera is released and the field nulled either way.
            camera.reconnect();
        } catch (Exception e) {
            LogUtil.e(e.toString());
        } finally {
            camera.release();
        }
        camera = null;
    }

    private boolean SDCardNotFound() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastWrapper.warn(R.string.sd_notfound);
            return true;
        }
        return false;
    }

    /**
     * Unless isDeviceSupportsChangeVideoSize rules it out, a fixed 640x480 is used whenever the
     * camera lists it; for example a 1280x720 preview still records at 640x480. Otherwise the
     * preview size is used.
     */
    private VideoSizes getVideoSizes(Camera.Size previewSize){
        if(isDeviceSupportsChangeVideoSize()){
            String supportedSizes = camera.getParameters().get(KEY_VIDEO_SIZE + SUPPORTED_VALUES_SUFFIX);
            if(supportedSizes != null && supportedSizes.contains("640x480")){
                VideoSizes vs = new VideoSizes();
                vs.height = 480;
                vs.width = 640;
                return vs;
            }
        }

        VideoSizes vs = new VideoSizes();
        vs.height = previewSize.height;
        vs.width = previewSize.width;
        return vs;
    }

    /**
     * Frame width and height copied into the recorder profile.
     */
    private static class VideoSizes{
        public int height;
        public int width;
    }

    private boolean isDeviceSupportsChangeVideoSize(){
        // Only this one model skips the "video-size-values" check.
        return !(android.os.Build.MODEL.equals("SM-N9006"));
    }

    private String getVideoPath() {
        // A new UUID name per recording keeps earlier files in the list from being overwritten.
        return IOUtils.getExternalDirForRecord().toString()+"/"+ SystemUtils.generateUUID()+".mp4";
    }

    private boolean isNotNull(String str){
        // Rejects both null and the empty string.
        return str!=null&&!str.equals("");
    }

    private boolean needPrepare(){
        return recorder == null;
    }

    private void deleteVideoFile(String videoPath){
        if(isNotNull(videoPath)){
            File file = new File(videoPath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Deletes the files only; the list itself is left unchanged.
     */
    private void deleteVideo(ArrayList<XSLVideo> videoList){
        for (XSLVideo video:videoList){
            deleteVideoFile(video.getVideoPath());
        }
    }

    private void applyRecordingHint(Camera.Parameters parameters) {
        // setRecordingHint exists only from API 14 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parameters.setRecordingHint(true);
        }
    }

    private boolean isContinuousFocus() {
        return !(android.os.Build.MODEL.equals(NOT_FOCUS_CONTINUOUS_MODEL));
    }

    /**
     * Reads the recording flag, so callers must update it first.
     */
    private Drawable getDrawable(){
        if(recording){
            return getResources().getDrawable(R.drawable.cam_video_pressed);
        }else {
            return getResources().getDrawable(R.drawable.cam_video_normal);
        }
    }

    /**
     * Stops the autofocus run once focus succeeds; failures are ignored.
     */
    public final class MyAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (!success) {
                return;
            }
            camera.cancelAutoFocus();
        }
    }

    final MyAutoFocusCallback mAutoFocusCallback = new MyAutoFocusCallback();

    @Override
    public void onBackPressed() {
        // While recording, a confirm dialog asks first; on OK the timer is cancelled, the stop is
        // posted and the activity ends with RESULT_CANCELED.
        if (recording){
            DialogUtil.showCommonDialog(this, getString(R.string.video_recording_state),
                    getString(R.string.give_up_video_recorder), new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            timer.cancel();
                            new Handler().post(runnable);
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        @Override
                        public void onCancelButtonClick() {
                        }
                    });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Treats a close-system-dialogs broadcast whose "reason" extra is "homekey" as a home press
     * and stops the recording the same way the record button does.
     */
    private class HomeKeyReceiver extends BroadcastReceiver  {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                    timer.cancel();
                    new Handler().post(runnable);
                }
            }
        }
    }

    /**
     * Called from onStart and paired with unRegisterHomeKeyReceiver in onStop.
     */
    private void registerHomeKeyReceiver(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver,filter);
    }

    private void unRegisterHomeKeyReceiver(){
        // The receiver is registered in onStart. Unregistering a receiver that is not
        // registered throws, so the error is caught and printed.
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
