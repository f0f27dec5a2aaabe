/*
 * A frame that holds the TXCloudVideoView for co-host video, plus a layout that callers show when
 * that video is muted. Both are handed out through getters. When built from XML, the video view is
 * sized to a quarter of the screen width at a 16:9 ratio.
 */
package com.obleren.xsltrtclib.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.xsltrtclib.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.obleren.xsltrtclib.utils.ScreenUtils;

/**
 * 大图/小图 view
 */
public class TRTCLiveSubVideoView extends FrameLayout {
    private TXCloudVideoView mSubVideoView;
    private LinearLayout mVideoMutedTipsView;
    private LiveSubViewListener mListener;

    public TRTCLiveSubVideoView(Context context) {
        super(context);
    }

    public TRTCLiveSubVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.live_sub_view_layout, this);
        mSubVideoView = (TXCloudVideoView) findViewById(R.id.live_cloud_view);
        mVideoMutedTipsView = (LinearLayout) findViewById(R.id.ll_mute_video_default);
        setSubVideoViewSize();
    }

    public TRTCLiveSubVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer maths truncates. For example, a 1080-wide screen gives 1080/4 = 270 wide and
     * 270*9/16 = 2430/16 = 151 high. RelativeLayout params are used, so this assumes the video
     * view sits inside a RelativeLayout in the inflated layout.
     */
    private void setSubVideoViewSize(){
        Point point = ScreenUtils.getScreenXY(getContext());
        int videoW = point.x/4;
        int videoH = videoW*9/16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoW,videoH);
        mSubVideoView.setLayoutParams(params);
        Log.i("mSubVideoView",mSubVideoView.getLayoutParams().width+"/"+mSubVideoView.getLayoutParams().height);
    }

    /**
     * 连麦视频视图
     */
    public TXCloudVideoView getVideoView(){
        return mSubVideoView;
    }

    /**
     * Callers toggle this placeholder themselves; nothing in this class changes its visibility.
     */
    public LinearLayout getMuteVideoDefault(){
        return mVideoMutedTipsView;
    }

    public void setLiveSubViewListener(LiveSubViewListener listener){
        mListener = listener;
    }

    public interface LiveSubViewListener{
        void onMuteRemoteAudioClicked(View view);
        void onMuteRemoteVideoClicked(View view);
    }
}
