/*
 * A panel that records speech to a file through SpeexRecorder, shows elapsed time against a
 * ten-minute cap, and reports to JavaScript. The record button first checks storage and audio
 * permission and starts a recording; on later taps it toggles pause. The complete button stops the
 * recorder and sends onFinish with the file URL and duration. The cancel button deletes the active
 * file and sends onCancel. Timing runs through mRecorderHandler, whose RECORD_TYPE messages carry
 * a start timestamp and repost every second, while the recorder callbacks clear them or post
 * ERROR_TYPE. The isRecording flag, the recorder and the file path are shared by all these paths.
 */
package com.seltetro.rn.component.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.audio.SpeexRecorder;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.xslaudiolib.SpeexRecorder.SpeexRecorderListener;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;

public class ReactVoiceRecordView extends LinearLayout {

    /**
     * 录音最大时间，秒为单位
     */
    private static final int MAX_SECOND = 600;

    /**
     * 录音计时消息
     */
    private static final int RECORD_TYPE = 2;
    /**
     * 发生错误
     */
    private static final int ERROR_TYPE = -2;
    private TextView cancel;
    private TextView complete;
    private ImageView startRecord;
    private TextView recordTime;
    private SpeexRecorder recorderInstance;
    /**
     * Set to the current time by the first stopping callback while it is still zero; setPause
     * zeroes it on resume and sets it to now on pause.
     */
    private long recordStopTime;
    private boolean isRecording;
    /**
     * Empty until the first start, then replaced by a new path on each fresh start; the cancel,
     * complete and error paths all read it.
     */
    String audioFilePath = "";
    /**
     * Elapsed whole seconds, written by each timer tick and sent as onFinish's duration; setPause
     * uses it to back-date the restart timestamp.
     */
    int audioTime;
    /**
     * Tick interval for timer messages, in milliseconds.
     */
    private static final int handler_time = 1000;
    /**
     * Used for Toasts; event emission instead casts getContext() to ReactContext, which holds
     * because the manager builds the view with a ThemedReactContext.
     */
    private Context context;

    public ReactVoiceRecordView(Context context) {
        super(context);
        this.context = context;
        initView();
        setOnClickListener();
    }

    private void initView() {
        // The ids come from two resource packages: cancel is looked up with com.obleren.R and the
        // other views with the app's R.
        View.inflate(getContext(), R.layout.voice_record_view, this);
        cancel = (TextView) findViewById(com.obleren.R.id.cancel);
        startRecord = (ImageView) findViewById(R.id.record_start);
        recordTime = (TextView) findViewById(R.id.record_time);
        complete = (TextView) findViewById(R.id.positive);
    }

    private void setOnClickListener() {
        cancel.setOnClickListener(view -> {
            // Only an active session has its file deleted and its recorder signalled to stop;
            // without one, cancel just emits the event.
            if (this.isRecording == true){
                deleteVoiceFile(audioFilePath);
                stopRecord();
                isRecording = false;
            }
            WritableMap event = Arguments.createMap();
            event.putString("message","MyMessage");
            ReactContext reactContext = (ReactContext)getContext();
            // Sends onCancel for this view's React tag with a null payload.
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),
                    "onCancel",
                    null);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        startRecord.setOnClickListener(view -> {
            /**
             * 开始录制先检测权限
             */
            PermissionUtils.checkStorageAndAudio(XslActivityManager.getInstance().getCurrentActivity(), new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    startRecordAudio();
                }

                @Override
                public void onDenied() {

                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        complete.setOnClickListener(view -> {
            // The recorder is stopped before the storage check, so the recording ends whether or
            // not permission is granted.
            stopRecord();
            isRecording = false;

            XPermissionUtils.checkAndRequestStoragePermission(XslActivityManager.getInstance().getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    WritableMap event = Arguments.createMap();
                    event.putString("url", "file://" + audioFilePath);
                    event.putString("duration",String.valueOf(audioTime));
                    ReactContext reactContext = (ReactContext)getContext();
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            getId(),
                            "onFinish",
                            event);
                }
                @Override
                public void onDenied() {
                    // On denial onFinish still fires, but with an empty map, so JS sees neither
                    // url nor duration.
                    WritableMap event = Arguments.createMap();
                    ReactContext reactContext = (ReactContext)getContext();
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            getId(),
                            "onFinish",
                            event);
                }
            });

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    /**
     * 开始录音
     */
    final void startRecordAudio() {
        try {
            // When a recording is active, the recorder's current pause state is passed to
            // setPause. A paused recorder therefore gets true and resumes, and a running one gets
            // false and pauses.
            if (isRecording) {
                setPause(recorderInstance.isPause());
            } else {
                // A fresh start shows the stop icon and hides complete until the next pause or the
                // cap. It then creates a new file path and a new recorder.
                startRecord.setBackgroundResource(R.drawable.voice_btn_stop);
                complete.setVisibility(View.INVISIBLE);
                audioFilePath = IOUtils.createUidAudioFilePath();
                recorderInstance = new SpeexRecorder(audioFilePath);
                isRecording = true;
                // The recorder runs on its own thread, and setRecording(true) marks it active.
                new Thread(recorderInstance).start();
                recorderInstance.setRecording(true);
                recorderInstance.setSpeexRecorderListener(new SpeexRecorderListener() {
                    @Override
                    public void onRecorderStart() {
                        // The first tick is posted one second after the start, carrying the start
                        // time in msg.obj, from which the handler derives elapsed seconds.
                        Message msg = mRecorderHandler.obtainMessage();
                        msg.obj = System.currentTimeMillis();
                        msg.what = RECORD_TYPE;
                        mRecorderHandler.sendMessageDelayed(msg, handler_time);
                    }

                    @Override
                    public void onRecorderStopping() {
                        // Only the first stopping time is kept; setPause resets the field to zero
                        // when recording resumes.
                        if (recordStopTime == 0) {
                            recordStopTime = System.currentTimeMillis();
                        }

                    }

                    @Override
                    public void onRecorderStopped() {
                        // Clearing pending ticks freezes the label at its last value.
                        mRecorderHandler.removeMessages(RECORD_TYPE);
                    }

                    @Override
                    public void handleException() {
                        // Pending ticks are removed before ERROR_TYPE is posted, so no later tick
                        // rewrites the label that the error path clears.
                        mRecorderHandler.removeMessages(RECORD_TYPE);
                        Message msg = mRecorderHandler.obtainMessage();
                        msg.what = ERROR_TYPE;
                        mRecorderHandler.sendMessage(msg);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while starting a recording, such as the recorder failing to construct,
            // ends in the microphone-permission toast.
            Toast.makeText(context, R.string.set_mic_authority, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Only clears the recorder's recording flag; the field is null before the first start, so
        // stopping then does nothing.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }

    /**
     * 暂停或继续录音
     */
    public void setPause(boolean pause) {
        // Here true means resume: stop icon, complete hidden, recorder unpaused via
        // setPause(false). False shows the start icon, reveals complete and pauses the recorder.
        startRecord.setBackgroundResource(pause ? R.drawable.voice_btn_stop : R.drawable.voice_btn_star);
        recordStopTime = pause ? 0 : System.currentTimeMillis();
        complete.setVisibility(pause ? View.INVISIBLE : View.VISIBLE);//结束可见性
        if (recorderInstance != null) {
            recorderInstance.setPause(!pause);
        }
        if (pause) {
            mRecorderHandler.removeMessages(RECORD_TYPE);
            Message msg = mRecorderHandler.obtainMessage();
            // On resume the start time is back-dated by the seconds already recorded, so counting
            // continues from there. With audioTime 30 at 100000 ms, the start becomes 70000 ms and
            // the immediate tick shows 30 seconds.
            long time = System.currentTimeMillis() - audioTime * 1000;
            msg.obj = time;
            msg.what = RECORD_TYPE;
            mRecorderHandler.sendMessage(msg);
        }
    }

    private void deleteVoiceFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * view.
     */
    Handler mRecorderHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == RECORD_TYPE) {
                long startTime = (long) msg.obj;
                long s = System.currentTimeMillis();
                long e = s - startTime;
                // Rounds elapsed milliseconds to the nearest second: 1499 ms gives (1499+500)/1000
                // = 1, and 1500 ms gives 2.
                s = (e + 500) / 1000;
                int audioSec = (int) s;
                audioTime = audioSec;

                recordTime.setText(TimeUtil.sec2Time(audioTime) + "/10:00");
                // The next tick carries the same start timestamp, so each tick measures from the
                // start rather than adding one second, and delays do not accumulate.
                Message msg2 = this.obtainMessage(RECORD_TYPE);
                msg2.what = RECORD_TYPE;
                msg2.obj = msg.obj;
                // At 600 seconds the label is pinned at 10:00, the start icon and complete button
                // are shown, and the recorder is stopped; no further tick is posted.
                if (audioTime >= MAX_SECOND) {
                    recordTime.setText(TimeUtil.sec2Time(MAX_SECOND) +"/10:00");
                    Toast.makeText(context, "录音已经达到" + MAX_SECOND + "秒", Toast.LENGTH_SHORT).show();
                    startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                    complete.setVisibility(View.VISIBLE);//结束可见性
                    stopRecord();
                    isRecording = false;
                } else {
                    // A paused recorder ends the tick chain; setPause restarts it with a
                    // back-dated message on resume.
                    if (!recorderInstance.isPause()) {
                        this.sendMessageDelayed(
                                msg2, handler_time);
                    }
                }
            } else if (msg.what == ERROR_TYPE) {
                // The error path deletes the file, clears the session flag and label, restores the
                // start icon and shows a record-permission failure toast.
                deleteVoiceFile(audioFilePath);
                isRecording = false;
                stopRecord();
                recordTime.setText("");
                startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                ToastWrapper.faile(com.obleren.R.string.request_record_audio_authority);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are removed and the recorder stopped when the view leaves the window, so
        // no queued tick updates the detached view.
        mRecorderHandler.removeMessages(RECORD_TYPE);
        stopRecord();
        isRecording = false;
    }

    public void reload(){
        // Resets only the label and hides complete; the recorder, file path and audioTime keep
        // their values.
        recordTime.setText("00:00/10:00");
        complete.setVisibility(View.INVISIBLE);
        LogUtil.d("reload","reload");
    }
}
