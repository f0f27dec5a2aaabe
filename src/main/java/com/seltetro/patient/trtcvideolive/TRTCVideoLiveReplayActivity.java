/*
 * Shows the recorded playbacks of one live room and its review state, for the room id passed in
 * through start(). Views are set up once in onCreate, but onResume rereads the extras and reloads,
 * so the screen refreshes each time it comes back to the front. A load fills the title, the status
 * tip, the pending and refused banners and the list, then appends any reviewed correlation row.
 * Tapping a playback fetches its URL and opens it in a web view. Each banner button opens a
 * confirm alert that leads to a review request or to creating a new live.
 */
package com.seltetro.patient.trtcvideolive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.LivePlaybackBean;
import com.welveza.bff.module.live.LivePlaybackResult;
import com.welveza.utils.RxUtils;
import com.welveza.views.LoadMoreListView;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class TRTCVideoLiveReplayActivity extends BaseActivity {

    /**
     * Review states compared with result.getReviewStatus(); within this class only PENDING and
     * REFUSED change what is shown.
     */
    public static final String LIVE_REVIEW_ACCEPT = "ACCEPT";
    public static final String LIVE_REVIEW_REFUSED = "REFUSED";
    public static final String LIVE_REVIEW_PENDING = "PENDING";
    public static final String LIVE_REVIEW_WAITING = "WAITING";
    public static final String LIVE_REVIEW_PASSED = "PASSED";

    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;
    @BindView(R.id.video_live_replay_status)
    TextView replayStatus;
    @BindView(com.obleren.R.id.empty_layout)
    LinearLayout mEmptyLayout;
    @BindView(R.id.replay_list_view)
    LoadMoreListView mListView;

    @BindView(R.id.live_review_tips_view)
    CardView tipsView;
    @BindView(R.id.live_pending_tips_layout)
    LinearLayout pendingLayout;
    @BindView(R.id.line_live_pending_tips)
    View pendingTipsLine;
    @BindView(R.id.tv_live_pending_tips)
    TextView pendingTips;
    @BindView(R.id.live_error_tips1)
    TextView errorTips1;
    @BindView(R.id.live_error_tips_layout)
    RelativeLayout errorLayout;
    @BindView(R.id.live_apply_review)
    TextView applyReview;
    @BindView(R.id.live_recreate)
    TextView recreate;


    private TRTCVideoLiveReplayAdapter mAdapter;
    /**
     * roomName and projectId stay unset until the first playback load succeeds, and getPlayback
     * and showAlert read them.
     */
    private String roomName;
    private String projectId;
    private String contextId;
    private int status = -1;
    private int roomId;
    private String patientId;

    /**
     * These extra keys must match the ones read in initData; a missing room id is read back as -1.
     */
    public static void start(Context context, int roomId, String contextId, String patientId) {
        Intent intent = new Intent(context, TRTCVideoLiveReplayActivity.class);
        intent.putExtra("key_room_id", roomId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        context.startActivity(intent);
    }


    /**
     * Data loading is left to onResume so that returning from the review, web view or create
     * screens reloads the list.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_video_live_replay);
        initTopBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initTopBar() {
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView() {
        mAdapter = new TRTCVideoLiveReplayAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyLayout);
        mListView.setCanLoadmore(false);
        // Only rows of view type 0 are playbacks; correlation rows (type 1) get their own click
        // handler in the adapter.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mAdapter.getItemViewType(position) == 0) {
                // addCorrelation marks its entries as type 1, so a type-0 row is expected to hold
                // the LivePlaybackBean set by setDataSource.
                LivePlaybackBean playbackBean = (LivePlaybackBean) mAdapter.getItem(position).getData();
                getPlayback(playbackBean.getRecordId());
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        // Both banner buttons use the same alert; true picks the review-request texts and action,
        // false the recreate ones.
        applyReview.setOnClickListener(view -> {
            showAlert(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        recreate.setOnClickListener(view -> {
            showAlert(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initData() {
        contextId = getIntent().getStringExtra("key_contextId");
        // The -1 default is passed on to getPlaybacks as is when the extra is absent.
        roomId = getIntent().getIntExtra("key_room_id", -1);
        contextId = getIntent().getStringExtra("key_contextId");
        patientId = getIntent().getStringExtra("KEY_PATIENT_ID");

        getReplayData();
    }

    private void getReplayData() {
        // The order matters: setStatusData stores roomName and projectId first, then setReplayData
        // clears and refills the adapter, and only then is the correlation row added, since
        // setDataSource would otherwise wipe it.
        addSubscription(BFFLiveTool.getPlaybacks(this, roomId)
                .subscribe(
                        result -> {
                            setStatusData(result);
                            setReplayData(result.getList());
                            loadCorrelation();
                        },
                        e -> XToast.makeText(this, e.getMessage()).show()));
    }

    // 加载教学关联
    private void loadCorrelation() {
        // throttleFirst drops further emissions within one second of the last one it passed; each
        // reviewed correlation that gets through is appended as one row after the playbacks.
        addSubscription(HttpClient.getUFlowService()
                .getReviewCorrelation(roomId, "XRTC_LIVE")
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(correlation -> {
                    if (correlation.isReviewed())
                        mAdapter.addCorrelation(correlation.getCorrelation());
                }, e -> XToast.makeText(this, e.getMessage()).show()));
    }

    /**
     * With no tip colour it returns before touching the banners, so they keep whatever visibility
     * they last had. Otherwise, for example, a review status of PENDING shows pendingLayout and
     * hides errorLayout, REFUSED does the reverse, and any other value hides both.
     */
    private void setStatusData(LivePlaybackResult result) {
        roomName = result.getRoomName();
        projectId = result.getProjectId();
        titleBar.setTitle(result.getRoomName());
        // One cover URL is shared by every playback row; it is set before setReplayData notifies
        // the adapter, so the new rows pick it up.
        mAdapter.setCoverUrl(result.getCoverUrl());
        if (result.getTipColor() == null) {
            return;
        }
        if (!TextUtils.isEmpty(result.getTipColor().getDescription())) {
            // The colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB".
            replayStatus.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor(result.getTipColor().getBgColor()), 0));
            replayStatus.setTextColor(Color.parseColor(result.getTipColor().getColor()));
            replayStatus.setText(result.getTipColor().getDescription());
            replayStatus.setVisibility(View.VISIBLE);
        } else {
            replayStatus.setVisibility(View.GONE);
        }

        // The refused-banner text depends only on whether a context id came with the intent.
        errorTips1.setText(TextUtils.isEmpty(contextId) ? R.string.trtc_live_button_replay_err_tips1 : R.string.trtc_live_replay_err_tips1);
        pendingLayout.setVisibility(result.getReviewStatus().equals(LIVE_REVIEW_PENDING) ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(result.getReviewStatus().equals(LIVE_REVIEW_REFUSED) ? View.VISIBLE : View.GONE);

        // The divider and the reason text are both shown only when a reason is present; the text
        // is set either way.
        pendingTipsLine.setVisibility(TextUtils.isEmpty(result.getReplayReason()) ? View.GONE : View.VISIBLE);
        pendingTips.setText("申请原因：" + result.getReplayReason());
        pendingTips.setVisibility(!TextUtils.isEmpty(result.getReplayReason()) ? View.VISIBLE : View.GONE);

    }

    /**
     * A null or empty list shows the empty layout, and the adapter is still reset, since
     * setDataSource accepts null and clears the old rows.
     */
    private void setReplayData(List<LivePlaybackBean> result) {
        if (result == null || result.size() == 0)
            mEmptyLayout.setVisibility(View.VISIBLE);
        mAdapter.setDataSource(result);
    }


    /**
     * The URL request uses the roomName kept from the latest status load; only a non-null result
     * opens the web view.
     */
    private void getPlayback(int recordId) {
        addSubscription(BFFLiveTool.getPlaybackUrl(this, recordId, roomName)
                .subscribe(
                        result -> {
                            if (result != null) {
                                // The result's "url" field is opened in the web view. A null
                                // result does nothing.
                                MedclipsWebViewActivity.start(this, result.getString("url"));
                            }
                        },
                        e -> showToast("获取回放失败")));
    }

    /**
     * The left button runs the action and the right one only closes the alert, because its
     * callback is empty.
     */
    private void showAlert(boolean isReplay) {
        String topTips = getString(isReplay ? R.string.trtc_live_replay_tips : R.string.trtc_live_replay_recreate_tips);
        String button = getString(isReplay ? R.string.trtc_live_replay : R.string.trtc_live_recreate);

        XAlert.create(this)
                .setTitle("重要提示")
                .setDialogCallback(new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (isReplay) {
                            // isReplay true requests a review of this room; false goes to creating
                            // a new TRTC live with the intent's context and patient ids.
                            TRTCLiveReviewActivity.start(TRTCVideoLiveReplayActivity.this, roomId, roomName, projectId);
                        } else {
                            CourseLibraryActivity.createVideoLive(TRTCVideoLiveReplayActivity.this,
                                    projectId, contextId, patientId, "TRTC");
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... input) {
                    }
                })
                .setLeftButtonText(button)
                .setLeftButtonColor(getResources().getColor(com.obleren.R.color.xsl_main))
                .setRightButtonText("取消")
                .setRightButtonColor(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80))
                .setDescription(topTips)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned with OK closes this screen.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }
}
