/*
 * Records one video clip from the device camera into app-private storage, then saves it as a named
 * entry for a project and uploads it when the network is online. A static launcher first checks
 * that an upload is allowed and that enough free storage exists. The activity opens the camera on
 * resume and prepares a recorder on the start button. It stops after a tap, the recorder's
 * duration limit, pausing or leaving. An orientation listener tracks device rotation while idle,
 * and that value becomes the recorder's orientation hint. The shared flags `recording` and `file`
 * decide how each button and the back key behave.
 */
package io.pelvano.gopro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.usercenter.UserSystem;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.obleren.base.utils.StringUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.alert.XAlertCallback2;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.network.VideoRequestUtils;
import com.welveza.xslwebview.util.MemoryUtil;
import io.pelvano.gopro.util.NetworkUtil;
import io.pelvano.gopro.videoUtil.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class CameraVideoActivity extends AppCompatActivity {
    public static final String TAG = CameraVideoActivity.class.getSimpleName();
    /**
     * Build model string for which focus setup is skipped; every other model gets continuous or
     * auto focus.
     */
    public static final String NOT_FOCUS_CONTINUOUS_MODEL = "SCH-I959";
    /**
     * Replaced in handleIntent by the "projectId" extra, which is null if the intent lacks it.
     */
    private String projectId = "default";

    private ImageView startBtn;
    private SurfaceView surfaceView;
    private ImageView cameraSwitch;
    private SurfaceHolder surfaceHolder;
    /**
     * Used only after a recording stops, to open the new file; released in onDestroy.
     */
    private final MediaPlayer player = new MediaPlayer();
    private MediaRecorder recorder;
    private TextView cancelBtn, stopBtn, titleCamera;
    private Camera camera;

    private int cameraFace = 0; // 0-back 1-front

    /**
     * Non-null only once a finished clip exists; the start button, stop button and back handling
     * all branch on it.
     */
    private File file;
    private boolean recording = false; // whether is recording or not
    /**
     * Preview size chosen in setVideoSizes, later reused as the recorder's frame width and height.
     */
    private Camera.Size size;
    private VideoModel videoModel;
    private OrientationListener orientationListener;
    /**
     * Orientation hint in degrees for the recorder; 90 is the portrait value (the listener's
     * ROTATION_O).
     */
    private int rotation = 90;
    /**
     * 90 minutes, 5,400,000 ms, shared by the on-screen count-up timer and the recorder's max
     * duration.
     */
    public static final int MAX_MILLIS = 90 * 60 * 1000;
    private CountDownTimer timer;
    /**
     * 4 × 512 × 1024 = 2,097,152 bits per second, overriding the 720p profile's bit rate.
     */
    public static final int VIDEO_BIT_RATE = 4 * 512 * 1024;
    /**
     * Names the output file; while null, getPath returns null.
     */
    private String recordUuid;

    /**
     * Launches the recorder only after the server-side upload check succeeds and at least 500 MB
     * of external storage is free; otherwise it shows an alert or the failure message.
     */
    public static void start(final Context context, final String projectId) {
        VideoRequestUtils.checkUploadVideo(context, projectId, UserCenterUtil.getUserId(context), -1,  new VideoRequestUtils.CheckUploadCallback() {
            @Override
            public void checkUploadSuccess() {
                // Available bytes are converted to megabytes, so for example 480 MB free shows the
                // low-storage alert and does not open the activity.
                if(MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize())<500){
                    XAlert.create(context).setHinteStyle("手机剩余存储不足，无法录制。请先整理存储空间。","",new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick(String... strings) {

                        }
                    }).show();
                }else{
                    // Passes projectId through the intent so handleIntent can read it back.
                    Intent intent = new Intent(context, CameraVideoActivity.class);
                    intent.putExtra("projectId",projectId);
                    context.startActivity(intent);
                }
            }

            @Override
            public void checkUploadFail(String msg) {
                XToast.makeText(context,msg).show();
            }
        });
    }

    private void handleIntent() {
        projectId = getIntent().getStringExtra("projectId");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video);
        // Must run before initView so projectId is set before any model is built.
        handleIntent();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While recording is running, the camera is not reopened on resume.
        if (!recording) {
            initCamera(cameraFace);
        }
        orientationListener.enable();
    }

    /**
     * Stopping the recorder comes before releasing the camera, because the recorder is still using
     * the unlocked camera until stop.
     */
    @Override
    protected void onPause() {
        if (recording) {
            stopRecording();
        }
        releaseCamera();
        orientationListener.disable();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The camera is released in onPause, so only the player is left to free here.
        player.release();
        super.onDestroy();
    }

    private void initView() {
        surfaceView = findViewById(R.id.mSurfaceView);
        cameraSwitch = findViewById(R.id.camera_switch);
        cancelBtn = findViewById(R.id.cancel);
        stopBtn = findViewById(R.id.stop);
        startBtn = findViewById(R.id.start);
        titleCamera = findViewById(R.id.title_camera);

        // Start toggles between begin and stop; the button is disabled for 2000 ms after each tap
        // so quick repeated taps cannot start and stop the recorder at once.
        startBtn.setOnClickListener((v) ->{
            v.setClickable(false);
            v.postDelayed(() -> v.setClickable(true), 2000);
            // Only one clip per session: once a file exists, the user must retake or submit
            // through the stop button.
            if (file != null) {
                XToast.makeWarn(this, "视频已录制结束");
                return;
            }
            if (recording) {
                stopRecording();
            } else {
                if (prepareRecorder()) {
                    beginRecording();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        cameraSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchCamera();
            }
        });

        // Counts up from zero on screen while recording; setStopState cancels it.
        timer = new CountDownTimer(MAX_MILLIS, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Elapsed seconds come from the remaining time, e.g. 5,340,000 ms left gives
                // (5,400,000 − 5,340,000) / 1000 = 60 seconds.
                final String time = VideoUtils.sec2Time((int) (MAX_MILLIS - millisUntilFinished) / 1000);
                titleCamera.setTextColor(Color.RED);
                titleCamera.setText(time);
            }

            @Override
            public void onFinish() {
                XToast.makeWarn(CameraVideoActivity.this, "已达到最大录制时长");
            }
        };
        // Does nothing until a clip exists; then it asks for a name of up to 30 characters, with a
        // default title.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != file) {
                    XAlert.create(CameraVideoActivity.this)
                            .setInputStyle("请输入视频名称", "添加名称，方便查找", "请输入名称", "新视频", true, 30,

                            "重拍", "提交", new XAlertCallback2(){
                                    @Override
                                    public void onLeftButtonClick(String... inputs){
                                        if(file.exists()) {
                                            file.delete();
                                        }

                                        file = null;
                                        recordUuid = null;
                                        stopBtn.setTextColor(Color.WHITE);
                                        stopBtn.setText("完成");
                                        cameraSwitch.clearAnimation();
                                        cameraSwitch.setVisibility(View.VISIBLE);
                                        // prepareRecorder turned the listener off, so it is turned
                                        // back on here to track rotation for the next take.
                                        orientationListener.enable();

                                    }
                                    @Override
                                    public void onRightButtonClick(String... inputs) {
                                        videoModel = creatVideoModel(file,inputs[0]);
                                        new RecordVideoDao(CameraVideoActivity.this).insert(videoModel);
                                        Context context = getApplicationContext();
                                        if(NetworkUtil.isNetworkOnline(context)) {
                                            VideoUploadUtils.uploadVideo(context,file,videoModel,null);
                                        }
                                        finish();
                                    }
                                }
                            ).setCancellable(true).setTouchOutside(true).show();

                }
            }
        });
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }


    /**
     * Builds and prepares a MediaRecorder on the open camera, writing to a new uuid-named file;
     * returns false when storage is missing or any setup step throws.
     */
    private boolean prepareRecorder() {
        // Freezes `rotation` so the hint applied below matches what the user held when recording
        // began.
        orientationListener.disable();
        if (SDCardNotFound()) {
            return false;
        }
        // A random UUID without dashes, lowercased, becomes the unique part of the file name.
        recordUuid = UUID.randomUUID().toString().replace("-","").toLowerCase();
        String videoPath = getPath();
        createFile(videoPath);
        LogUtil.w(TAG, "videoPath:" + videoPath);
        try {
            recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can take it; stopRecording locks it
            // again.
            camera.unlock();
            recorder.setCamera(camera);
            // Sources are set before setProfile, which also sets the output format and encoders,
            // and prepare comes last.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setMaxDuration(MAX_MILLIS);
            setMediaRecorderListener();
            CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            mProfile.videoFrameWidth = size.width;
            mProfile.videoFrameHeight = size.height;
            mProfile.videoBitRate = VIDEO_BIT_RATE;
            recorder.setProfile(mProfile);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            // the front camera gets a different orientation hint in portrait
            if (1 == cameraFace) {
                // With the front camera in portrait (rotation 90) the hint becomes 90 + 180 = 270;
                // in landscape the stored value is used as is.
                if (rotation == orientationListener.ROTATION_O) {
                    recorder.setOrientationHint(rotation + orientationListener.ROTATION_270);
                } else {
                    recorder.setOrientationHint(rotation);
                }
            } else {
                recorder.setOrientationHint(rotation);
            }
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            releaseCamera();
            initCamera(cameraFace);
            startPreview(surfaceHolder);
            XToast.makeWarn(this,"录制异常");
            return false;
        }
        return true;
    }

    /**
     * Starts the recorder that prepareRecorder readied and, on success, switches the UI to
     * recording mode; a start failure ends the activity.
     */
    private void beginRecording() {
        try {
            recorder.start();
        } catch (RuntimeException exception) {
            LogUtil.e(TAG, "Could not startRecording:handle stopRecording here");
            exception.printStackTrace();
            setStopState(0);
            recording = false;
            finish();
            XToast.makeWarn(this,"录制异常");
            return;
        }

        // The count-up timer starts only after recorder.start succeeds, so its display matches the
        // file.
        timer.start();
        recording = true;
        startBtn.clearAnimation();
        startBtn.setImageResource(R.drawable.cam_video_pressed);
        cameraSwitch.clearAnimation();
        // Switch, stop and cancel controls are hidden during recording; only the start button
        // stays to stop it.
        cameraSwitch.setVisibility(View.GONE);
        stopBtn.clearAnimation();
        stopBtn.setVisibility(View.GONE);
        cancelBtn.clearAnimation();
        cancelBtn.setVisibility(View.GONE);
    }


    private void setMediaRecorderListener(){
        recorder.setOnInfoListener((mr,what,extra)->{
            switch (what) {
                // Reaching MAX_MILLIS stops recording exactly as a tap on the start button would.
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra is :" + extra);
                    stopRecording();
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra is :" + extra);
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    LogUtil.w(TAG, "MEDIA_RECORDER_INFO_UNKNOWN extra is :" + extra);
                    break;
                default:
                    break;
            }
        });

        recorder.setOnErrorListener((mr,what,extra)-> LogUtil.e(TAG, " onError extra is :" + extra));

    }
    private void releaseRecorder() {
        if(null == recorder) {
            return;
        }
        // reset comes before release; the field is cleared so later null checks see that no
        // recorder is held.
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    /**
     * Stops and releases the recorder, locks the camera, then opens the output file in the player;
     * the prepared callback records the finished clip.
     */
    private void stopRecording() {
        // stop recording and release the recorder
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Could not stopRecording:handle cleanup here" + e.getMessage());
            setStopState(0);
            recording = false;
            finish();
            XToast.makeWarn(this,"录制异常");
            return;
        }
        releaseRecorder();
        // Takes the camera back from the recorder now that it is released.
        camera.lock();
        if (StringUtil.isNotBlank(getPath())) {
            try {
                player.setDataSource(getPath());
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only this callback sets `file`, restores the controls with state 1, and clears
            // `recording`.
            player.setOnPreparedListener(mp->{
                player.reset();
                setStopState(1);
                if (file == null) {
                    file = new File(getPath());
                }
                recording = false;
            });
        }
    }

    /**
     * Builds the stored record from the file on disk: its path, modification time as creation time
     * and size, plus projectId as both project and source.
     */
    public VideoModel creatVideoModel(File file, String title){
        return new VideoModel().setUrl(file.getAbsolutePath())
                .setPptId(projectId)
                .setTitle(title)
                .setCreateTime(file.lastModified())
                .setFileSize(file.length())
                .setUserId(UserCenterUtil.getUserId(this))
                .setStatus(0x3)
                .setSource(projectId)
                .setContextType("BUTTON");
    }

    /**
     * State 0 shows plain "完成" after a failure; any other value adds "(1)" for one recorded clip.
     * Both show the buttons again, stop the timer and reset the title.
     */
    private void setStopState(int state){
        startBtn.setImageResource(R.drawable.cam_video_normal);
        stopBtn.setVisibility(View.VISIBLE);
        if (0 == state) {
            stopBtn.setText("完成");
        } else {
            stopBtn.setText("完成(1)");
        }
        cancelBtn.setVisibility(View.VISIBLE);
        timer.cancel();
        titleCamera.setTextColor(Color.WHITE);
        titleCamera.setText("录制");
    }

    /**
     * Opens camera 0 (back) or 1 (front), applies size, focus and recording hint, and hooks the
     * surface so preview starts when it exists.
     */
    private void initCamera(final int faceIndex) {
        try {
            camera = Camera.open(faceIndex);
            final Camera.Parameters parameters = camera.getParameters();
            setVideoSizes(parameters);
            setFocusMode(parameters);
            // 90 degrees shows the sensor image upright on the portrait screen.
            camera.setDisplayOrientation(90);
            applyRecordingHint(parameters);
            camera.setParameters(parameters);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            surfaceView.setFocusable(true);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                 public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    startPreview(holder);
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    surfaceHolder = holder;
                    // The preview is stopped before it is restarted on the resized surface.
                    camera.stopPreview();
                    startPreview(holder);
                }

                 public void surfaceDestroyed(SurfaceHolder holder) {
                    releaseCamera();
                }
            });
        }catch (Exception e){
            XToast.makeWarn(this,"你还未开启相机权限");
            finish();
        }
    }

    private void releaseCamera() {
        if (null == camera) {
            return;
        }
        try {
            // reconnect regains the camera after MediaRecorder has used it. Errors are logged,
            // and the camera is released and set to null either way.
            camera.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera.release();
        }
        camera = null;
    }

    /**
     * Releases the current camera, opens the other one, and restarts preview on the surface
     * already in use.
     */
    private void switchCamera() {
        int newCameraFace;
        if (null != camera) {
            camera.release();
        }
        // Flips between 0 and 1.
        if (cameraFace == 0) {
            newCameraFace = 1;
        } else {
            newCameraFace = 0;
        }
        cameraFace = newCameraFace;
        camera = Camera.open(newCameraFace);
        final Camera.Parameters parameters = camera.getParameters();
        setVideoSizes(parameters);
        setFocusMode(parameters);
        applyRecordingHint(parameters);
        camera.setParameters(parameters);
        startPreview(surfaceHolder);
    }

    /**
     * Sets the display orientation again each time, binds the holder and starts preview; errors
     * are only logged.
     */
    private void startPreview(final SurfaceHolder holder) {
        try {
            camera.setDisplayOrientation(90);
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // On the model without continuous focus, one autofocus is run each time preview
                // starts.
                if (!isContinuousFocus()) {
                    camera.autoFocus(mAutoFocusCallback);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean isContinuousFocus() {
        return !Build.MODEL.equals(NOT_FOCUS_CONTINUOUS_MODEL);
    }

    /**
     * Prefers continuous video focus, falls back to auto focus, and otherwise leaves the camera's
     * default.
     */
    private void setFocusMode(final Camera.Parameters parameters) {
        if (isContinuousFocus()) {
            final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                LogUtil.w(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                LogUtil.w(TAG, "FOCUS_MODE_AUTO");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * The optimal size for the screen is applied only if it is narrower than the current preview.
     * For example, a 1920-wide preview with a 1280×720 optimum becomes 1280×720; otherwise the
     * current size is kept.
     */
    private void setVideoSizes(final Camera.Parameters parameters) {
        final Camera.Size optimalSize = VideoUtils.getOptimalSize(parameters.getSupportedPreviewSizes(),
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        Camera.Size previewSize;
        if (optimalSize.width < parameters.getPreviewSize().width) {
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                    previewSize = optimalSize;
        } else {
            previewSize = parameters.getPreviewSize();
        }
        size = previewSize;
    }

    private void applyRecordingHint(final Camera.Parameters parameters) {
        // The recording hint exists from API 14 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parameters.setRecordingHint(true);
        }
    }

    /**
     * Returns true, after warning, when external storage is not mounted, so recording is not
     * prepared.
     */
    private boolean SDCardNotFound() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            XToast.makeWarn(this,"没有sd卡，请安装sd卡");
            return true;
        }
        return false;
    }

    /**
     * The path is the app's Movies directory, then the user id directory, then "android" + uuid +
     * ".mp4"; with no uuid it returns null.
     */
    private String getPath() {
        if (StringUtil.isBlank(recordUuid)) {
            return null;
        }
        return getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() +
            "/" + UserSystem.getUserId(this) +
            "/" + "android" + recordUuid +
            ".mp4";
    }

    /**
     * Makes the parent directories; the recorder creates the file itself.
     */
    private File createFile(String videoPath) {
        File videoFile = new File(videoPath);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        return videoFile;
    }

    public void onBackPressed() {
        handleBack();
    }

    /**
     * With nothing recorded and nothing running it closes at once; otherwise it asks to confirm
     * discarding the clip.
     */
    private void handleBack() {
        if (null == file && !recording) {
            this.finish();
            return;
        }

        XAlert.create(CameraVideoActivity.this)
                .setPositiveStyle("确认放弃录制视频？", "（放弃后所录视频将删除）", "是", "否",
                        new XAlertCallback(){
                            @Override
                            public void onLeftButtonClick(){
                                // stopRecording may not have set `file` yet, so the path is turned
                                // into a File here so the clip can still be deleted.
                                if(recording) {
                                    stopRecording();
                                    if (null == file && StringUtil.isNotBlank(getPath())) {
                                        file = new File(getPath());
                                    }
                                }
                                if(null != file && file.exists()) {
                                    file.delete();
                                }
                                finish();
                            }
                            @Override
                            public void onRightButtonClick(String... inputs) {
                            }
                        }
                ).setCancellable(true).setTouchOutside(true).show();
    }

    /**
     * Maps device orientation in degrees to a recorder hint and rotates the side controls to
     * match. The fields hold hint values: ROTATION_O = 90 is portrait, ROTATION_90 = 0 and
     * ROTATION_270 = 180 are the two landscape sides.
     */
    private class OrientationListener extends OrientationEventListener {
        final int ROTATION_O = 90;
        final int ROTATION_90 = 0;
        final int ROTATION_270 = 180;

        public OrientationListener(final Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(final int orientation) {
            // While recording the hint is fixed, so readings are ignored; -1 means the orientation
            // is unknown.
            if (recording) {
                return;
            }
            if (orientation == -1) {
                return;
            }
            int anim = -1;
            // Readings 55–125 select 180 and 235–305 select 0. Portrait is restored only from
            // landscape, and only with readings below 35 or above 325, so the gaps keep the
            // current value. For example 90 from portrait gives 180 with the anti-clockwise
            // animation, then 10 gives back 90 with its reverse.
            if ((orientation >= 35  && orientation <= 325) || rotation == ROTATION_O) { // device turned away from portrait
                if (orientation > 55 && orientation < 125 && rotation != ROTATION_270) { // left landscape
                    rotation = ROTATION_270;
                    anim = R.anim.anti_clockwise;
                } else if (orientation > 235 && orientation < 305 && rotation != ROTATION_90) { // right landscape
                    rotation = ROTATION_90;
                    anim = R.anim.clockwise;
                }
            } else { // device back in portrait
                if (rotation == ROTATION_90) { // right landscape
                    anim = R.anim.clockwise_reverse;
                } else if (rotation == ROTATION_270) { // left landscape
                    anim = R.anim.anti_clockwise_reverse;
                }
                rotation = ROTATION_O;
            }
            startAnim(anim);
        }

        /**
         * A negative anim means the rotation did not change, so no animation runs; the start
         * button is never rotated.
         */
        private void startAnim(final int anim) {
            if (anim < 0) {
                return;
            }

            if (recording) {
                return;
            }
            cameraSwitch.startAnimation(AnimationUtils.loadAnimation(CameraVideoActivity.this, anim));
            cancelBtn.startAnimation(AnimationUtils.loadAnimation(CameraVideoActivity.this, anim));
            stopBtn.startAnimation(AnimationUtils.loadAnimation(CameraVideoActivity.this, anim));
        }
    }

    /**
     * After a one-shot autofocus succeeds, it cancels the focus operation.
     */
    final public class MyAutoFocusCallback implements Camera.AutoFocusCallback {
        public void onAutoFocus(final boolean success, final Camera camera) {
            if (success) {
                camera.cancelAutoFocus();
            }
        }
    }

    private MyAutoFocusCallback mAutoFocusCallback = new MyAutoFocusCallback();
}
