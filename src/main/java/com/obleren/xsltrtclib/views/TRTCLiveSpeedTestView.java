/*
 * A panel that runs a TRTC network speed test and shows its result. startSpeedTest starts a
 * loading animation and the SDK test; the owner later passes the measured value to setSpeedResult,
 * which shows the result or a failure with a retry button. The close button stops the test, tells
 * the listener and hides the panel, and it does so only once. Only the (Context, AttributeSet)
 * constructor, the one used for XML inflation, inflates the layout and binds the child views that
 * the other methods use.
 */
package com.obleren.xsltrtclib.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.usercenter.UserSystem;
import com.example.xsltrtclib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.welveza.bff.utils.LiveTRTCContracts;

/**
 * 网络测速 view
 */
public class TRTCLiveSpeedTestView extends FrameLayout {

    private Context mContext;

    private CheckListener mListener;
    private TextView mSpeedTitle;
    private ImageView mSpeedReady;
    private TextView  mSpeedResult;
    private TextView  mSpeedTips;
    private TextView  mSpeedClose;
    /**
     * A one-way latch: after the first close() it stays true, so later close() calls do nothing.
     */
    private boolean isClose;
    private TextView  mSpeedRetry;

    /**
     * Kept so the retry button can restart the test with the same signature.
     */
    private String mUserSig;

    public TRTCLiveSpeedTestView(Context context) {
        super(context);
    }

    public TRTCLiveSpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.live_speed_test_view_layout, this);

        this.mSpeedTitle = (TextView) findViewById(R.id.vl_speed_title);
        this.mSpeedReady = (ImageView) findViewById(R.id.vl_speed_ready);
        this.mSpeedResult = (TextView) findViewById(R.id.vl_speed_result);
        this.mSpeedTips = (TextView) findViewById(R.id.vl_speed_tips);
        this.mSpeedClose = (TextView) findViewById(R.id.vl_speed_close);
        this.mSpeedRetry = (TextView) findViewById(R.id.vl_speed_retry);
        // Retry stays hidden until setSpeedResult reports a failure.
        mSpeedRetry.setVisibility(GONE);

        mSpeedClose.setOnClickListener((view)->{
            close();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mSpeedRetry.setOnClickListener((view)->{
            mSpeedRetry.setVisibility(GONE);
            startSpeedTest(mUserSig);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public TRTCLiveSpeedTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CheckListener listener) {
        this.mListener = listener;
    }

    public void startSpeedTest(String userSig){
        mUserSig = userSig;
        mSpeedTitle.setText(R.string.vl_speed_test_title);
        // The image's drawable must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) mSpeedReady.getDrawable();
        animationDrawable.start();
        mSpeedReady.setVisibility(VISIBLE);
        mSpeedResult.setVisibility(GONE);

        TRTCCloudDef.TRTCSpeedTestParams testParams = new TRTCCloudDef.TRTCSpeedTestParams();
        testParams.userId = String.valueOf(UserSystem.getUserId(mContext));
        testParams.userSig = userSig;
        testParams.sdkAppId = Integer.valueOf(LiveTRTCContracts.APP_ID);
        testParams.expectedUpBandwidth = 500;
        TRTCCloud.sharedInstance(mContext).startSpeedTest(testParams);
    }

    private void stopSpeedTest(){
        TRTCCloud.sharedInstance(mContext).stopSpeedTest();
        AnimationDrawable animationDrawable = (AnimationDrawable) mSpeedReady.getDrawable();
        animationDrawable.stop();
    }
    /**
     * Any result of 0 or below counts as failure: retry is shown and the failure text is used. For
     * example, 3 is formatted into the result string as "3", while 0 shows the failure text.
     */
    public void setSpeedResult(int result){
        mSpeedTitle.setText(R.string.vl_speed_test_finish);
        mSpeedReady.setVisibility(GONE);
        mSpeedResult.setVisibility(VISIBLE);
        mSpeedRetry.setVisibility(result <= 0?VISIBLE:GONE);
        String resultTips = result > 0?mContext.getString(R.string.vl_speed_test_result, String.valueOf(result))
                :this.getContext().getString(R.string.vl_speed_test_fail);
        mSpeedResult.setText(resultTips);
    }

    /**
     * Acts only while the view is visible and not yet closed. The SDK test is stopped only when a
     * listener is set; without one, the view just hides and the test keeps running.
     */
    private void close(){
        if(getVisibility() == View.VISIBLE){
            if(!isClose){
                isClose = true;
                if(mListener != null){
                    stopSpeedTest();
                    mListener.close();
                }
                setVisibility(View.GONE);
            }
        }
    }

    interface CheckListener{
        void close();
    }
}
