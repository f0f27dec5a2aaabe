/*
 * Runs a device check before going live: it starts the camera preview and local audio, and it
 * plays loading animations until outside code reports the result of each device. Each of
 * `cameraReady` and `recordReady` sets its own flag, and whichever finishes second calls `close`,
 * which hides the view one second later, stops the preview and notifies the listener.
 * `cameraError` and `recordError` show a tip and an exit button that finishes the hosting
 * Activity. `refreshRecordView` turns volume values into one of six meter images. Only the
 * two-argument constructor inflates the layout, so the other constructors leave every view null.
 */
package com.obleren.xsltrtclib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xsltrtclib.R;
import com.tencent.trtc.TRTCCloud;

public class TRTCLiveCheckView extends FrameLayout {

    private TRTCLiveSubVideoView mSubVideoView;
    private CheckListener mListener;
    private Context mContext;
    private ImageView mRecordView;
    private ImageView mCameraReady;  // 摄像头
    private ImageView mRecordReady;  //麦克风
    private TextView mCameraErrorTip;
    private TextView mRecordErrorTip;
    private Button mBtnExit;
    /**
     * Set once the delayed close is scheduled, so a second readiness call cannot queue another
     * close.
     */
    private boolean isClose;  //关闭
    private boolean isCameraReady;  //摄像头准备
    private boolean isRecordReady;  //麦克风准备

    public TRTCLiveCheckView(Context context) {
        super(context);
    }

    public TRTCLiveCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.live_check_view_layout, this);
        mSubVideoView = (TRTCLiveSubVideoView) findViewById(R.id.vl_check_camera);
        mRecordView = (ImageView) findViewById(R.id.vl_check_microphone);
        mCameraReady= (ImageView) findViewById(R.id.vl_check_camera_ready);
        mRecordReady = (ImageView) findViewById(R.id.vl_check_microphone_ready);
        mCameraErrorTip = (TextView) findViewById(R.id.vl_check_camera_error_tips);
        mRecordErrorTip = (TextView) findViewById(R.id.vl_check_mic_error_tips);
        mBtnExit = (Button) findViewById(R.id.vl_check_exit);
        //启用音量大小提示
        TRTCCloud.sharedInstance(context).enableAudioVolumeEvaluation(300);
        mBtnExit.setOnClickListener(v -> {
            ((Activity) context).finish();
        });
    }

    public void setListener(CheckListener listener){
        mListener = listener;
    }

    /**
     * Both status icons must hold an `AnimationDrawable` from the layout, because the casts here
     * and in the two stop methods throw otherwise.
     */
    private void startLoading(){
        ((AnimationDrawable) mCameraReady.getDrawable()).start();
        ((AnimationDrawable) mRecordReady.getDrawable()).start();
    }

    private void stopCameraLoading() {
        ((AnimationDrawable) mCameraReady.getDrawable()).stop();
    }

    private void stopRecordLoading() {
        ((AnimationDrawable) mRecordReady.getDrawable()).stop();
    }

    private void stopVolumeLoading(){
        // After `refreshRecordView` the icon holds a plain image, so the type is checked here
        // instead of being cast directly.
        if (mRecordView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mRecordView.getDrawable()).stop();
        }
    }

    public TRTCLiveCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts preview and audio after the loading animation, so the outcome calls that follow are
     * expected to land while it is running.
     */
    public void startCheck(Context context){
        startLoading();
        // The preview is drawn into the sub-view's video view, and `close` is what stops it.
        TRTCCloud.sharedInstance(context).startLocalPreview(true, mSubVideoView.getVideoView());
        TRTCCloud.sharedInstance(context).startLocalAudio(2);
    }

    public void cameraReady(){
        isCameraReady = true;
        stopCameraLoading();
        mCameraReady.setImageResource(R.drawable.vl_icon_state_complete);
        if (isRecordReady) {
            close();
        }
    }

    public void cameraError(){
        stopCameraLoading();
        mCameraReady.setVisibility(View.GONE);
        mCameraErrorTip.setVisibility(View.VISIBLE);
        mBtnExit.setVisibility(View.VISIBLE);
    }

    public void recordReady(){
        isRecordReady = true;
        // Replacing the image swaps out the loading drawable, so the microphone animation is not
        // stopped explicitly here the way the camera one is.
        mRecordReady.setImageResource(R.drawable.vl_icon_state_complete);
        mRecordView.setImageResource(R.drawable.vl_record_audio_volume);
        ((AnimationDrawable) mRecordView.getDrawable()).start();
        if (isCameraReady){
            close();
        }
    }

    public void recordError(){
        stopRecordLoading();
        stopVolumeLoading();
        mRecordReady.setVisibility(View.GONE);
        mRecordErrorTip.setVisibility(View.VISIBLE);
        mBtnExit.setVisibility(View.VISIBLE);
    }

    /**
     * The volume is mapped in steps of 20: 0 gives image 01, 1 to 19 gives 02, 35 gives 03, and 80
     * or more gives 06; negative values fall into 02.
     */
    public void refreshRecordView(int volume) {
        if (volume == 0 ) {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_01);
        } else if (volume < 20) {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_02);
        } else if (volume < 40) {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_03);
        } else if (volume < 60) {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_04);
        } else if (volume < 80) {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_05);
        } else {
            mRecordView.setImageResource(R.drawable.vl_icon_record_audio_06);
        }
    }

    private void close() {
        // Nothing is scheduled while the view is hidden or once a close is already pending, so a
        // closed check cannot be closed twice.
        if (getVisibility() == View.VISIBLE && !isClose) {
            isClose = true;
            // The one-second delay leaves both completed icons visible before the view disappears.
            postDelayed(()->{
                TRTCCloud.sharedInstance(mContext).stopLocalPreview();
                if(mListener != null) {
                    mListener.close();
                }
                setVisibility(View.GONE);
            },1000);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it for `setListener`.
     */
    interface  CheckListener {
        void close();
    }
}
