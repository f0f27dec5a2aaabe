/*
 * Intermediate activity that hands its own launch intent to VideoRecordActivity and routes the
 * result by the "action_type" extra. For NATIVE_RECORD it passes the result code and data back to
 * its own caller unchanged. For RN_RECORD it turns the first recorded video into a RecordModel,
 * serialises it with fastjson and sends it to JavaScript as an "addVideo" event. Any other type,
 * or an empty result, just finishes.
 */
package com.seltetro.tools;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.VideoRecordActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.util.ImageUtil;
import com.seltetro.patient.recordlist.video.RecordModel;
import com.obleren.kit.modules.XslRnEventModule;

import java.util.ArrayList;

public class VideoDispatchActivity extends BaseActivity {

    /**
     * Launch extra that picks the result route; the -1 default when absent leads to the default
     * branch.
     */
    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_VIDEO_TITLE = "videoTitle";
    /**
     * Keys of the extras read from the recorder's result data.
     */
    public static final String KEY_VIDEO_LIST = "videoList";
    public static final String KEY_PUBLISH_DYNAMIC_TYPE = "publish_dynamic_type";

    /**
     * Accepted values of the action_type extra.
     */
    public final static int NATIVE_RECORD = 1;
    public final static int RN_RECORD = 2;

    private int actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dispatch);
        Intent intent = getIntent();
        actionType = intent.getIntExtra(KEY_ACTION_TYPE, -1);

        // Launching only when there is no saved state keeps a recreated instance from opening a
        // second recorder; actionType is read again from the same intent, so the result is still
        // routed.
        if (savedInstanceState == null) {
            // Reusing the incoming intent with a new target passes every extra, action_type
            // included, on to the recorder.
            intent.setClass(this, VideoRecordActivity.class);
            // onActivityResult routes by actionType only and does not compare this request code.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (actionType) {
            case NATIVE_RECORD:
                // The recorder's result code and data go back unchanged, so a cancel reaches the
                // caller as a cancel.
                setResult(resultCode, data);
                finish();
                break;
            case RN_RECORD:
                // No data or an empty video list finishes without any event to JavaScript.
                if (data == null) {
                    finish();
                    return;
                }
                ArrayList<XSLVideo> list = data.getParcelableArrayListExtra(KEY_VIDEO_LIST);
                if (list == null || list.isEmpty()) {
                    finish();
                    return;
                }
                // Only the first video in the list is sent; any further entries are dropped.
                XSLVideo video = list.get(0);
                String videoTitle = data.getStringExtra(KEY_VIDEO_TITLE);
                RecordModel recordModel = new RecordModel()
                        .setTitle(videoTitle)
                        .setFilePath(video.getVideoPath())
                        .setDuration(video.getRecordTime())
                        .setScreenshotsUrl(ImageUtil.creatVideoImage(video.getVideoPath()))
                        .setDynamic(data.getBooleanExtra(KEY_PUBLISH_DYNAMIC_TYPE, false));
                // The event goes through the application instance, and the activity finishes
                // without calling setResult.
                XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), "addVideo", JSON.toJSONString(recordModel));
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
