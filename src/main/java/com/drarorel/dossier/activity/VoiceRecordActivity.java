/*
 * Records a voice note of at most 600 seconds with a SpeexRecorder running on its own thread, and
 * shows elapsed time against a fixed "/10:00" label. The record button starts a recording, then
 * toggles pause and resume. Complete stops the recording and asks for a name, returning path,
 * seconds and title with RESULT_OK. Cancel and back delete the file and return RESULT_CANCELED. A
 * self-reposting message on mRecorderHandler drives the once-per-second timer, and the recorder's
 * stop and exception callbacks hand their work to handler.post.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.audio.SpeexRecorder;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonInputDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

public class VoiceRecordActivity extends BaseActivity {
    Handler handler = new Handler();
    /**
     * Empty until the first recording starts, and deleteVoiceFile skips an empty path.
     */
    String audioFilePath = "";
    private SpeexRecorder recorderInstance;

    /**
     * msg.obj is the start timestamp in milliseconds, and elapsed time rounds to the nearest
     * second. For example, 1499 ms gives (1499+500)/1000 = 1, and 2500 ms gives 3.
     */
    Handler mRecorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECORD_TYPE) {
                long startTime = (Long) msg.obj;
                long currentTime = System.currentTimeMillis();

                int sec = ((int) (currentTime - startTime) + 500) / 1000;
                audioTime = sec;
                recordTime.setText(TimeUtil.sec2Time(sec) + "/10:00");
                // The next tick carries the same start timestamp, so each tick measures from that
                // start, and late ticks do not add up into drift.
                Message message = obtainMessage(RECORD_TYPE);
                message.what = RECORD_TYPE;
                message.obj = msg.obj;
                // At 600 s the label is clamped to 10:00, the recorder is stopped and the button
                // reset. No tick is re-sent, so the loop ends.
                if (audioTime >= MAX_SECOND) {
                    recordTime.setText(TimeUtil.sec2Time(MAX_SECOND) + "/10:00");
                    Toast.makeText(context,"录音已经达到" + MAX_SECOND + "秒",
                            Toast.LENGTH_SHORT).show();
                    startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                    complete.setVisibility(View.VISIBLE);
                    stopRecord();
                    isRecording = false;
                } else {
                    // While paused the loop stops re-posting, and setPause restarts it on resume.
                    if (!recorderInstance.isPause()) {
                        sendMessageDelayed(message, handler_time);
                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The stopped runnable turns the start and stop times into recordSeconds, and setPause
     * rewrites both times.
     */
    long recordStartTime;
    long recordStopTime;
    int recordSeconds;

    TextView recordTime;

    ImageView startRecord;

    private TextView cancel;
    private TextView complete;
    /**
     * isRecording covers the span from the start click until a stop. cancelByUser suppresses the
     * failure toast after a deliberate discard.
     */
    boolean isRecording;
    boolean cancelByUser;
    private static final int handler_time = 1000;
    private static final int RECORD_TYPE = 2;
    private static final int MAX_SECOND = 600; // 录音最大的时间
    /**
     * Whole seconds from the last tick. It is returned as the audioTime extra and used to rebase
     * the clock on resume.
     */
    private int audioTime;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        setOnClickListener();
    }

    private void initView() {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_record_activity);
        cancel = (TextView) findViewById(R.id.cancel);
        startRecord = (ImageView) findViewById(R.id.record_start);
        recordTime = (TextView) findViewById(R.id.record_time);
        complete = (TextView) findViewById(R.id.positive);
    }

    private void setOnClickListener() {
        // While recording, a confirmation dialog appears. Only onCancelButtonClick discards the
        // recording; onOKButtonClick leaves it running.
        cancel.setOnClickListener(v -> {
            if (isRecording) {
                DialogUtil.showCommonDialog(context, "",
                        getString(R.string.give_up_voice_recorder),
                        getString(R.string.common_give_up),
                        getString(R.string.common_cancel),
                        new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                            }

                            @Override
                            public void onCancelButtonClick() {
                                deleteVoiceFile(audioFilePath);
                                // cancelByUser is set before stopping, so the stopped runnable
                                // skips its failure toast.
                                cancelByUser = true;
                                stopRecord();
                                isRecording = false;
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        startRecord.setOnClickListener(v -> {
            try {
                if (isRecording) {
                    // Passes the recorder's current pause state, so true means "currently paused,
                    // resume now".
                    setPause(recorderInstance.isPause());
                } else {
                    startRecord.setBackgroundResource(R.drawable.voice_btn_stop);
                    complete.setVisibility(View.INVISIBLE);
                    audioFilePath = IOUtils.createUidAudioFilePath();
                    recorderInstance = new SpeexRecorder(
                            audioFilePath);
                    isRecording = true;
                    // The recorder runs on a new thread for each fresh recording, and each
                    // recording gets a new file path.
                    Thread th = new Thread(recorderInstance);
                    th.start();
                    recorderInstance.setRecording(true);
                    recorderInstance
                            .setSpeexRecorderListener(new com.welveza.xslaudiolib.SpeexRecorder.SpeexRecorderListener() {
                                @Override
                                public void onRecorderStart() {
                                    // The first tick is scheduled one second out, using the time
                                    // of this callback as its start.
                                    recordStartTime = System
                                            .currentTimeMillis();
                                    Message msg = mRecorderHandler.obtainMessage();
                                    msg.obj = System.currentTimeMillis();
                                    msg.what = RECORD_TYPE;
                                    mRecorderHandler.sendMessageDelayed(msg, handler_time);
                                }

                                @Override
                                public void onRecorderStopping() {
                                    recordStopTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onRecorderStopped() {
                                    // Stop and exception both cancel pending ticks before posting
                                    // their runnable, so the label stops updating.
                                    mRecorderHandler.removeMessages(RECORD_TYPE);
                                    handler.post(initRecorderResultRunnable);
                                }

                                @Override
                                public void handleException() {
                                    mRecorderHandler.removeMessages(RECORD_TYPE);
                                    handler.post(handleExceptionRecorderResultRunnable);
                                }

                            });

                }

            } catch (Exception e) {
                // Any exception while starting or toggling shows the microphone-permission warning
                // instead of crashing.
                ToastWrapper.warn(R.string.set_mic_authority);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running recording is stopped before the name dialog opens.
                if (isRecording) {
                    startRecord.setBackgroundResource(R.drawable.voice_btn_star);
                    stopRecord();
                    isRecording = false;

                }
                showNameDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            public void showNameDialog() {
                DialogUtil.showInputDialog(VoiceRecordActivity.this,
                        getString(R.string.input_file_name_tips), "", "",
                        getString(R.string.create_audio_tips), 20,
                        getString(R.string.reset_audio),
                        getString(R.string.common_save), true,
                        new CommonInputDialogCallback() {
                            @Override
                            public void onOKButtonClick(String value) {
                                // A name that is blank after trimming shows a failure and reopens
                                // the dialog, so only a non-blank title is returned.
                                if (value.trim().length() == 0) {

                                    ToastWrapper.faile(R.string.savefaile_for_empty_name);
                                    showNameDialog();
                                    return;
                                }

                                Intent intent = new Intent();
                                intent.putExtra("audioFilePath",
                                        audioFilePath);
                                intent.putExtra("audioTime", audioTime);
                                intent.putExtra("audioTitle",
                                        value);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onCancelButtonClick() {
                                deleteVoiceFile(audioFilePath);
                                recordTime.setText("");
                                complete.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        });
    }

    Runnable initRecorderResultRunnable = () -> {
        // For example, with start 10000 ms and stop 10400 ms, (400+500)/1000 = 0. That shows the
        // too-short toast and returns before the file check.
        recordSeconds = ((int) (recordStopTime - recordStartTime) + 500) / 1000;
        if (recordSeconds == 0) {
            ToastWrapper.warn(getString(R.string.record_too_short));
            return;
        }
        // A missing file counts as a failed recording, with a toast only when the user did not
        // cancel.
        if (!FileUtils.fileExists(audioFilePath)) {
            deleteVoiceFile(audioFilePath);
            isRecording = false;
            setResult(RESULT_CANCELED);
            recordTime.setText("");
            if (!cancelByUser) {
                ToastWrapper.faile(getString(R.string.followup_record_fail));
            }
        }
    };

    Runnable handleExceptionRecorderResultRunnable = () -> {
        deleteVoiceFile(audioFilePath);
        isRecording = false;
        setResult(RESULT_CANCELED);
        recordTime.setText("");
        stopRecord();
        startRecord.setBackgroundResource(R.drawable.voice_btn_star);
        ToastWrapper.warn(R.string.request_record_audio_authority);
    };

    /**
     * isPause is the recorder's state before the toggle. With audioTime 42 on resume, the new
     * start is now minus 42000 ms, so the immediate tick shows 42 and counting continues from
     * there.
     */
    public void setPause(boolean isPause) {
        startRecord.setBackgroundResource(isPause ? R.drawable.voice_btn_stop
                : R.drawable.voice_btn_star);
        // Pausing stamps the stop time so a later stop can measure duration. Resuming clears it to
        // 0.
        recordStopTime = isPause ? 0 : System.currentTimeMillis();
        complete.setVisibility(isPause ? View.INVISIBLE : View.VISIBLE);

        if (recorderInstance != null) {
            // The recorder is told the opposite of its current state, which performs the toggle.
            recorderInstance.setPause(!isPause);
        }
        if (isPause) {
            mRecorderHandler.removeMessages(RECORD_TYPE);
            Message msg = mRecorderHandler.obtainMessage();
            msg.obj = System.currentTimeMillis() - audioTime * 1000;
            msg.what = RECORD_TYPE;
            mRecorderHandler.sendMessage(msg);
            recordStartTime = System.currentTimeMillis() - audioTime * 1000;
        }
    }

    public void stopRecord() {
        // Does nothing before the first recording has created recorderInstance.
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }

    final void deleteVoiceFile(String fileName) {
        // Null, empty and nonexistent paths are skipped, and the boolean result of delete is
        // ignored.
        if (isNotNull(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private boolean isNotNull(String s) {
        return s != null && !s.equals("");
    }

    @Override
    public void onBackPressed() {
        // Back always discards the file, even one that finished recording but was never named.
        deleteVoiceFile(audioFilePath);
        cancelByUser = true;
        stopRecord();
        setResult(RESULT_CANCELED);
        finish();
    }

}
