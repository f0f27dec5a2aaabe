/*
 * Press-and-hold voice recorder button. A touch down notifies the listener, then starts recording
 * and shows the record dialog once storage-write and record-audio permissions are held. Dragging
 * outside the button's width, or more than 50 px above or below it, switches to a cancel state,
 * and lifting the finger ends the take. Each recording starts a background thread that adds 0.1 s
 * to mTime every 100 ms and posts messages to mHandler, which refreshes the voice level and ends
 * the take after 60 s. isRecording is shared by the touch code, the handler and that thread, and
 * reset() clearing it also ends the thread's loop.
 */
package com.welveza.followup.views;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.welveza.followup.R;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.xDesign.customview.audioRecorder.RecordDialogManager;
import com.obleren.xDesign.permission.XPermissionUtils;

public class AudioRecorderButton extends AppCompatButton {

    /**
     * The three values of mCurrentState; changeState() restyles the button and dialog only when
     * the new value differs from the current one.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Vertical margin in pixels beyond the button's top or bottom edge before a drag counts as
     * cancel; a touch y of -51 cancels, -50 does not.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    /**
     * what codes for mHandler, posted by the timer thread and handled by the handler's looper.
     */
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DISMISS = 0x112;
    private static final int MSG_VOICE_FINISH = 0x113;

    private int mCurrentState = STATE_NORMAL;

    private RecordDialogManager mDialogManager;
    private AudioManager mAudioManager;

    /**
     * Seconds recorded so far, advanced in 0.1 steps by the timer thread and set to 0 by reset();
     * a value under 0.9 on release discards the take as too short.
     */
    private float mTime;
    private AudioRecorderListener audioRecorderListener;
    /**
     * True from a successful prepareAudio() until reset(); it gates move and release handling and
     * keeps the timer loop running.
     */
    private boolean isRecording;

    public float getmTime() {
        return mTime;
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDialogManager = new RecordDialogManager(context);

        mAudioManager = AudioManager.getInstance();
    }

    private Activity activity;
    /**
     * The permission checks and the error toast in startRecord() read this activity, so call this
     * before the button can be pressed.
     */
    public void setAudioRecorderListener(Activity activity, AudioRecorderListener listener) {
        audioRecorderListener = listener;
        this.activity = activity;
    }

    /**
     * Records straight away when both permissions are already granted; otherwise asks for storage
     * permission first and, once that is granted, for record-audio permission.
     */
    private void startRecordAudio() {
        if (PermissionUtil.hasPermission(activity, permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.hasPermission(activity, permission.RECORD_AUDIO)) {
            startRecord();
        } else {
            XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    XPermissionUtils.checkAndRequestRecordAudioPermission(activity, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {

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
        }
    }

    /**
     * isRecording is set right after prepareAudio(), so the permission toast in the catch appears
     * only when preparing the recorder itself throws.
     */
    public void startRecord() {
        try {
            mAudioManager.prepareAudio();
            isRecording = true;
            mDialogManager.showRecordingDialog();

            // changeState() reads isRecording, so it must already be true for the dialog to switch
            // to its recording look.
            changeState(STATE_RECORDING);
            // One timer thread per recording; it exits when reset() clears isRecording.
            new Thread(mGetVoiceLevelRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
            if (!isRecording) {
                ToastWrapper.showText(activity.getString(R.string.request_record_audio_authority));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so a second finger's down or up events match none of the
        // cases below.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (audioRecorderListener != null) {
                    // onStart fires before the permission check, so it is called even when no
                    // recording follows.
                    audioRecorderListener.onStart();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startRecordAudio();
                break;
            case MotionEvent.ACTION_MOVE:

                // Moves are ignored until a recording has actually started.
                if (isRecording) {


                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }

                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Three outcomes: dragged out discards silently; under 0.9 s discards and shows
                // the too-short dialog, e.g. eight ticks give mTime 0.8; otherwise, in the
                // recording state, the file is delivered.
                if (isRecording) {
                    if (mCurrentState == STATE_WANT_TO_CANCEL) {
                        mDialogManager.dismissDialog();
                        mAudioManager.cancel();
                    } else if (mTime < 0.9f) {
                        mDialogManager.tooShort();
                        mAudioManager.cancel();
                        // The too-short dialog stays up 1000 ms before MSG_DIALOG_DISMISS closes
                        // it.
                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1000);
                    } else if (mCurrentState == STATE_RECORDING) {
                        recordSuccess();
                    }
                    // Clearing isRecording here stops the timer loop and turns a late
                    // MSG_VOICE_FINISH into a no-op.
                    reset();
                }
                break;
        }

        // Passing the event on keeps the button's own pressed and click handling.
        return super.onTouchEvent(event);
    }

    /**
     * The recorder is released before its file path is read and handed to the listener.
     */
    private void recordSuccess() {
        mDialogManager.dismissDialog();

        mAudioManager.release();

        if (audioRecorderListener != null) {
            audioRecorderListener.onFinish(mAudioManager.getCurrentFilePath());
        }
    }

    private void reset() {
        isRecording = false;
        mTime = 0;

        changeState(STATE_NORMAL);
    }

    /**
     * With width 200 and height 80, touches at (100, -60) or (210, 40) cancel, while (100, -40)
     * does not.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }

        return false;
    }

    /**
     * The equality check keeps repeated ACTION_MOVE events from resetting background, text and
     * dialog on every move.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.xsl_followup_bg_graystroke_roundcorner);
                    setText(R.string.followup_record_button_start);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.xsl_followup_bg_gray_roundcorner);
                    setText(R.string.followup_record_button_hit);

                    if (isRecording) {
                        mDialogManager.recording();
                    }

                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.xsl_followup_bg_gray_roundcorner);
                    setText(R.string.followup_record_button_hit);
                    mDialogManager.wantToCancel();

                    break;
            }
        }
    }

    /**
     * Built with the constructing thread's looper, so these cases run there even though the timer
     * thread posts the messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VOICE_CHANGED:
                    mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(4));
                    break;
                case MSG_DIALOG_DISMISS:
                    mDialogManager.dismissDialog();
                    setEnabled(true);
                    break;
                case MSG_VOICE_FINISH:
                    // Stops a finish message that arrives after the user has already released from
                    // delivering the take a second time.
                    if (isRecording) {
                        recordSuccess();
                        reset();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Ticks every 100 ms while recording; stops the recording automatically after 60 seconds
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    // Once mTime passes 60, every further tick posts MSG_VOICE_FINISH until the
                    // handler's reset() clears isRecording; only the first one acts.
                    if (mTime > 60f) {
                        mHandler.sendEmptyMessage(MSG_VOICE_FINISH);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep dismisses the dialog and cancels the recorder.
                    mDialogManager.dismissDialog();
                    mAudioManager.cancel();
                    setEnabled(true);
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * onStart is called on every touch down; onFinish receives the recorder's file path after a
     * kept take.
     */
    public interface AudioRecorderListener {
        void onFinish(String audioPath);

        void onStart();
    }

}
