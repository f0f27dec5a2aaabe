package com.obleren.xsltrtclib.views;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obleren.xsltrtclib.tic.core.TICManager;
import com.obleren.xsltrtclib.utils.Constants;

/**
 * Base of the live room screens: the classroom manager, the room, the user and the sig, and the IM
 * state changes of the signed-in user.
 */
public abstract class TRTCBaseActivity extends AppCompatActivity implements TICManager.TICIMStatusListener {

    private static final String TAG = "TRTCBaseActivity";
    private static final long REPEATED_CLICK_INTERVAL = 1000;

    protected TICManager mTicManager;
    protected int mSdkAppId;
    protected int mRoomId;
    protected String mUserID;
    protected String mUserSig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicManager = TICManager.getInstance();
        mTicManager.addIMStatusListener(this);
        String appId = getIntent().getStringExtra(Constants.SDK_APP_ID);
        try {
            mSdkAppId = appId == null ? mTicManager.getSdkAppId() : Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            mSdkAppId = mTicManager.getSdkAppId();
        }
    }

    @Override
    protected void onDestroy() {
        mTicManager.removeIMStatusListener(this);
        super.onDestroy();
    }

    @Override
    public void onTICForceOffline() {
        Log.w(TAG, "signed in on another device");
    }

    @Override
    public void onTICUserSigExpired() {
        Log.w(TAG, "user sig expired");
    }

    protected void postToast(String msg) {
        postToast(msg, false);
    }

    /**
     * Shows msg on the UI thread, for long when longDuration, and logs it.
     */
    protected void postToast(String msg, boolean longDuration) {
        Log.i(TAG, msg);
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * A click within a second of the last one that went through is dropped.
     */
    protected void preventRepeatedClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClick != 0 && now - lastClick < REPEATED_CLICK_INTERVAL) {
                    return;
                }
                lastClick = now;
                listener.onClick(v);
            }
        });
    }
}
