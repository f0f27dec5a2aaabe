/*
 * Pages through a project's live rooms in a swipe-to-refresh list. loadData requests page number
 * `page` with PAGE_SIZE rooms from BFFLiveTool.getLiveList. A refresh resets page to 1 and
 * replaces the adapter's items, while a load-more appends them, and page advances after each
 * non-empty page. onResume, a refresh-flagged onNewIntent, any OK activity result and
 * pull-to-refresh all trigger a full refresh; the list's load-more listener asks for the next page
 * 200 ms later. Tapping a room opens the replay screen when its status is "FINISH" and the detail
 * screen otherwise.
 */
package com.seltetro.patient.trtcvideolive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.live.LiveDetail;
import com.obleren.xDesign.XToast;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

public class TRTCVideoLiveListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView listView;
    private LinearLayout listEmptyLayout;
    private TextView createVideoLive;

    /**
     * The 1-based number of the next page to request; loadData(true) resets it and each non-empty
     * successful page adds one.
     */
    private int page = 1;
    private String projectId;

    /**
     * Read from "key_contextId" in onCreate, which only the three-argument start puts.
     */
    private String contextId;
    private static final int PAGE_SIZE = 20;
    private TopBarView titleBar;
    private TRTCVideoLiveListAdapter adapter;

    public static void start(Context context, String projectId) {
        Intent intent = new Intent(context, TRTCVideoLiveListActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        context.startActivity(intent);
    }

    public static void start(Context context, String projectId, String contextId) {
        Intent intent = new Intent(context, TRTCVideoLiveListActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        context.startActivity(intent);
    }

    /**
     * @param isRefresh 是否刷新
     */
    public static void start(Context context, boolean isRefresh) {
        Intent intent = new Intent(context, TRTCVideoLiveListActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        intent.putExtra("isRefresh", isRefresh);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_video_live_list);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");

        initTopBar();

        swipeRefreshLayout = findViewById(com.welveza.followup.R.id.swipe_content);
        listView = findViewById(R.id.list_view);
        listEmptyLayout = findViewById(com.welveza.followup.R.id.list_empty_layout);
        createVideoLive = findViewById(R.id.create_video_live);

        // Fills in the text of the shared empty view and makes its inner layout visible, so
        // listEmptyLayout's visibility alone decides whether the empty state shows.
        TextView emptyT2 = findViewById(com.obleren.R.id.tv_empty_t2);
        emptyT2.setText(R.string.empty_video_live);
        findViewById(com.obleren.R.id.empty_layout).setVisibility(View.VISIBLE);

        listView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new TRTCVideoLiveListAdapter();
        listView.setAdapter(adapter);

        adapter.setCallback(detail -> {
            // Any status other than "FINISH" opens the detail screen; both targets get empty
            // strings for their last two arguments.
            if (detail.getRoomStatus().equals("FINISH")) {
                TRTCVideoLiveReplayActivity.start(TRTCVideoLiveListActivity.this, detail.getRoomId(), "", "");
            } else {
                TRTCVideoLiveDetailActivity.start(TRTCVideoLiveListActivity.this, detail.getRoomId(), "", "");
            }
        });
        // The next page is requested 200 ms after the list reports it reached the end.
        listView.setLoadMoreListener(() -> listView.postDelayed(() -> loadData(false), 200));
        preventRepeatedClick(createVideoLive, v -> {
            // Starts creating a TRTC live for this project through CourseLibraryActivity; the
            // click goes through BaseActivity's preventRepeatedClick.
            CourseLibraryActivity.createVideoLive(this, projectId, null, "", "TRTC");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(() -> loadData(true));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes to the foreground, including the first time, so
        // onCreate does not load data itself.
        loadData(true);
    }


    private void initTopBar() {
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle(R.string.my_video_live);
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra counts as false, so only intents from start(context, true) trigger a
        // reload.
        boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
        if (isRefresh) {
            loadData(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list, whatever the requestCode.
        if (Activity.RESULT_OK == resultCode) {
            loadData(true);
        }
    }

    /**
     * Example with total 45: the refresh gets 20 rooms and page becomes 2, and 20 < 45 keeps
     * load-more on; the next page gives 40 and page 3; the third gives 5, so 45 >= 45 ends
     * load-more. The count is taken after the adapter has merged by room id, so repeated rooms do
     * not raise it.
     */
    private void loadData(final boolean isRefresh) {

        if (isRefresh) {
            page = 1;
        }
        addSubscription(BFFLiveTool.getLiveList(this, projectId, page, PAGE_SIZE)
                .subscribe((BFFListResult<LiveDetail> result) -> {
                    if (isRefresh) {
                        // The pull-to-refresh indicator stops on any successful response, before
                        // its content is checked.
                        refreshComplete();
                    }

                    if (result.getResult() != null) {
                        // An empty page clears the list and shows the empty layout on a refresh,
                        // ends load-more and leaves the page counter as it is.
                        if (result.getResult().size() == 0) {
                            if (isRefresh) {
                                adapter.refresh(result.getResult());
                                listEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            listView.notifyMoreFinish(false);
                            return;
                        }
                    }

                    // Reached for a non-empty page or a null result, so the empty state is hidden
                    // whenever items may have arrived.
                    listEmptyLayout.setVisibility(View.GONE);

                    if (isRefresh) {
                        adapter.refresh(result.getResult());
                    } else {
                        adapter.add(result.getResult());
                    }

                    // The page advances only here, so an empty page or an error asks for the same
                    // page again next time.
                    page++;

                    // Load-more stays on only while the adapter holds fewer rooms than the
                    // server's total.
                    if (adapter.getItemCount() >= result.getTotal()) {
                        listView.notifyMoreFinish(false);
                        return;
                    }
                    listView.notifyMoreFinish(true);
                }, throwable -> {
                    // On error the page is unchanged; a refresh stops its indicator, and a
                    // load-more is re-enabled so scrolling can retry the same page.
                    XToast.makeText(this, throwable.getMessage()).show();
                    if (isRefresh) {
                        refreshComplete();
                    } else {
                        listView.notifyMoreFinish(true);
                    }
                }));

    }


    /**
     * Skips the call when no refresh is showing or the layout is not set up yet.
     */
    private void refreshComplete() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
