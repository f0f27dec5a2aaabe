/*
 * Form page where the user enters a reason and submits a review request for a live room. start
 * opens it for a result with the room id, room name and project id as extras, and initView reads
 * them back under the same keys. liveIssue sends the reason together with the current user id
 * through BFFLiveTool.liveIssue. On success the page closes and returns RESULT_OK to the caller.
 */
package com.seltetro.patient.trtcvideolive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.LiveIssueInfo;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.editInputLayout.XSLEditInputLayout;

import javax.annotation.Nullable;

public class TRTCLiveReviewActivity extends BaseActivity {

    @BindView(R.id.titleBar)
    TopBarView titleBar;
    @BindView(R.id.live_apply_input)
    XSLEditInputLayout inputLayout;
    @BindView(R.id.live_apply_cancel)
    TextView applyCancel;
    @BindView(R.id.live_apply_send)
    TextView applySend;

    /**
     * Filled only from the intent extras in initView, so they are null or -1 if the page is opened
     * without start.
     */
    private String roomName;
    private int roomId;
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_live_review);
        initView();
    }

    private void initView() {
        // The default of -1 is what gets sent as the room id when the extra is missing.
        roomId = getIntent().getIntExtra("key_room_id", -1);
        roomName = getIntent().getStringExtra("key_room_name");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        titleBar.setTitle("申请复审");
        titleBar.getLeftLayout().setOnClickListener(
                view -> {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
        );
        titleBar.setTitleLineVisible(false);
        // Send is enabled only while the input is non-empty, so an empty reason cannot be
        // submitted by tapping.
        inputLayout.setListener(input -> {
            applySend.setEnabled(input.length() > 0);
        });
        preventRepeatedClick(applyCancel, v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Each tap of send that gets through preventRepeatedClick starts a new request.
        preventRepeatedClick(applySend, v -> {
            liveIssue();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The caller gets its result under request code 324 and must check for that code in its own
     * onActivityResult.
     */
    public static void start(Activity activity, int roomId, String roomName, String projectId){
        // The extra keys here must match those read in initView. "KEY_PROJECT_ID" differs in case
        // from the other two keys.
        Intent intent = new Intent(activity, TRTCLiveReviewActivity.class);
        intent.putExtra("key_room_id", roomId);
        intent.putExtra("key_room_name", roomName);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        activity.startActivityForResult(intent, 324);
    }

    private void liveIssue(){
        LiveIssueInfo info = new LiveIssueInfo();
        info.setMasterId(UserSystemUtil.getCurrentUserId());
        info.setProjectId(projectId);
        info.setReason(inputLayout.getText());
        // The room id is sent as text, so -1 becomes "-1".
        info.setRoomId(String.valueOf(roomId));
        info.setRoomName(roomName);

        // On success the page closes with RESULT_OK. On error it stays open, logs the message, and
        // shows a toast only if the message is non-empty.
        addSubscription(BFFLiveTool.liveIssue(this, info)
                .subscribe(object -> {
                            setResult(RESULT_OK);
                            finish();
                        },
                        tr -> {
                            Log.i("TRTCLiveReviewActivity", String.valueOf(tr.getMessage()));
                            if(!TextUtils.isEmpty(tr.getMessage())){
                                showToast(tr.getMessage());
                            }
                        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode){
            finish();
        }
    }
}
