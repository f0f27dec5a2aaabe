/*
 * Screen listing the user's live courses for a project in a paged, pull-to-refresh list, with a
 * button that opens course creation. onCreate binds the views, wires the adapter's item callback,
 * the load-more listener and the swipe listener, then calls refresh to load page 1. refresh
 * replaces the rows and resets page, while loadMore appends the next page through the adapter's
 * merge. Both compare the row count with the server total to decide whether more pages may be
 * requested. Returning with RESULT_OK, or being reopened with the refresh flag, reloads from page
 * 1.
 */
package com.seltetro.patient.videoLive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.obleren.xDesign.XToast;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

public class MyVideoLiveActivity extends BaseActivity {
    private LoadMoreRecyclerView listView;
    private LinearLayout listEmptyLayout;
    private VideoLiveAdapter adapter;
    private TopBarView titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView createVideoLive;
    private String projectId;
    private String contextId;

    /**
     * Number of the last page requested. refresh resets it to 1 after success, and loadMore
     * increments it before each request and steps it back when that request fails.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 20;

    /**
     * Without a context id, contextId stays null and is passed on as null to the multiple-room and
     * replay screens.
     */
    public static void start(Context context, String projectId) {
        Intent intent = new Intent(context, MyVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        context.startActivity(intent);
    }

    public static void start(Context context, String projectId, String contextId) {
        Intent intent = new Intent(context, MyVideoLiveActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        context.startActivity(intent);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP brings back an existing instance through onNewIntent. This intent
     * carries no project id, so a freshly created instance would start with a null projectId.
     */
    public static void start(Context context, boolean isRefresh) {
        Intent intent = new Intent(context, MyVideoLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isRefresh", isRefresh);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_live);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        initTopBar();
        swipeRefreshLayout = findViewById(com.welveza.followup.R.id.swipe_content);
        listView = findViewById(R.id.list_view);
        listEmptyLayout = findViewById(com.welveza.followup.R.id.list_empty_layout);
        createVideoLive = findViewById(R.id.create_video_live);
        TextView tvEmpty = this.findViewById(com.obleren.R.id.tv_empty_t2);
        tvEmpty.setText(R.string.empty_video_live);

        View emptyLayout = this.findViewById(com.obleren.R.id.empty_layout);
        emptyLayout.setVisibility(View.VISIBLE);

        listView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new VideoLiveAdapter();
        listView.setAdapter(adapter);

        // Routes a tapped course by flow status: 0 does nothing, 1 to 2 counts as live, and any
        // other value opens replay. For a live course, classMode 1 only shows a message. classMode
        // 0 opens the single detail screen for liveType 1 or the multiple screen for liveType 2,
        // and other live types do nothing. Any other classMode asks for an update. Example: status
        // 3 opens VideoLiveReplayActivity, and so does a negative status.
        adapter.setCallback(liveCourse -> {
            // A course without a status is ignored, since getValue would otherwise be called on
            // null.
            if (liveCourse == null || liveCourse.getFlowStatus() == null) {
                return;
            }
            if (0 == liveCourse.getFlowStatus().getValue()) {
                return;
            }
            int status = liveCourse.getFlowStatus().getValue();
            if (status > 0 && status <= 2) {
                // 直播状态
                if (1 == liveCourse.getClassMode()) {
                    XToast.makeText(this, "需要前往PC端进行直播").show();
                } else if (liveCourse.getClassMode() == 0 ) {
                    if (1 == liveCourse.getLiveType()) {
                        VideoLiveDetailActivity.start(this, liveCourse.getUid());
                    } else if(2 == liveCourse.getLiveType()){
                        VideoLiveMultipleActivity.start(this, liveCourse.getUid(), contextId);
                    }
                } else {
                    XToast.makeText(this, "当前版本不支持该功能，请更新到最新版本").show();
                }
            } else {
                // 回放状态
                VideoLiveReplayActivity.start(this, liveCourse.getUid(), contextId);
            }
        });

        listView.setLoadMoreListener(() -> {
            // Defers the page request by 200 ms on the list's message queue instead of running it
            // inside the listener.
            listView.postDelayed(this::loadMore, 200);
        });

        createVideoLive.setOnClickListener(v -> {
            CourseLibraryActivity.createVideoLive(MyVideoLiveActivity.this, projectId, null, "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        // Loads the first page at once; the swipe spinner is not showing for this call, so
        // refreshComplete has nothing to stop.
        refresh();
    }

    private void initTopBar() {
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitle(R.string.my_video_live);
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                MyVideoLiveActivity.this.finish();
            }

            @Override
            public void rightClick() { }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the isRefresh flag triggers a reload. projectId and contextId are not read again,
        // so the running instance keeps the values from onCreate.
        if (intent.getBooleanExtra("isRefresh", false)) {
            refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so every child screen that returns RESULT_OK reloads the first
        // page.
        if (RESULT_OK == resultCode) {
            refresh();
        }
    }

    private void refresh() {
        // Reloads page 1. A null or empty result clears the rows, shows the empty layout and
        // stops loading more.
        addSubscription(
                BusinessTool.getLiveCourseList(this, projectId, 1, PAGE_SIZE)
                        .subscribe(liveCourseList -> {
                            refreshComplete();
                            //成功
                            if((liveCourseList.getList()==null)||(liveCourseList.getList().size()==0)){
                                adapter.refresh(new ArrayList<>());
                                listEmptyLayout.setVisibility(View.VISIBLE);
                                page = 1;
                                listView.notifyMoreFinish(false);
                                return;
                            }
                            listEmptyLayout.setVisibility(View.GONE);
                            adapter.refresh(liveCourseList.getList());
                            page = 1;
                            // Exact equality with the total decides whether loading more stays on.
                            // Example: a total of 45 with 20 rows keeps load-more on, while a
                            // total of 12 with 12 rows turns it off.
                            if (adapter.getItemCount() == liveCourseList.getTotal()) {
                                listView.notifyMoreFinish(false);
                            } else {
                                listView.notifyMoreFinish(true);
                            }
                        }, throwable -> {
                            // A failed refresh keeps the rows and page already shown and only
                            // stops the spinner.
                            refreshComplete();
                            XToast.makeText(this, throwable.getMessage()).show();
                        }));
    }

    private void refreshComplete() {
        // Called on both result paths, so the spinner stops whether the request succeeds or fails.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    private void loadMore() {
        addSubscription(
                BusinessTool.getLiveCourseList(this, projectId, ++page, PAGE_SIZE)
                        .subscribe(liveCourseList -> {
                            //成功
                            adapter.add(liveCourseList.getList());
                            // Uses >= so a count that reaches or passes the total ends paging.
                            // Example: with a total of 45, pages of 20 give counts 20, 40 and 45,
                            // and the third result turns load-more off.
                            if (adapter.getItemCount() >= liveCourseList.getTotal()) {
                                listView.notifyMoreFinish(false);
                            } else {
                                listView.notifyMoreFinish(true);
                            }
                        }, throwable -> {
                            page--;
                            XToast.makeText(this, throwable.getMessage()).show();
                        }));
    }
}
