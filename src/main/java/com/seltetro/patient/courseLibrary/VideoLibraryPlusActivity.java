/*
 * A two-tab screen for picking video material: one tab for uploaded videos and one for videos
 * waiting to upload. start asks for storage permission before launching it; onCreate reads the
 * IDs, builds the title and tabs, then loads the library data asynchronously. Only after a
 * successful load does initFragment build the two pages, wire the tabs and the sliding underline,
 * and check for pending uploads. The activity also acts as the wait-upload fragment's listener,
 * showing or hiding the reminder dot. Upload-task callbacks are cleared on destroy.
 */
package com.seltetro.patient.courseLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.activity.StateDescActivity;
import io.pelvano.gopro.view.MyTitleBar;
import io.pelvano.gopro.view.RecordVideoPageAdapter;
import io.pelvano.gopro.view.VideoWaitUploadFragment;
import io.pelvano.gopro.webview.CourseRecordWebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频素材选择
 */
public class VideoLibraryPlusActivity extends BaseActivity implements VideoWaitUploadFragment.OnFragmentInteractionListener {
    private PagerAdapter adapter;
    private MyTitleBar title;
    private TextView tabAlready;
    private TextView tabWait;
    private ViewPager pages;
    /**
     * Stays null until the library data has loaded, so the tab guards in initFragment check for
     * null.
     */
    private List<Fragment> fragments;
    private ImageView waitRemind;
    private View tabLine;
    private String projectId;
    private String contextId;
    private String contextType;


    /**
     * The context must be an Activity because of the cast; the screen opens only when permission
     * is granted, and a denial does nothing.
     */
    public static void start(final Context context, String projectId, String contextId, String contextType) {
        final Intent intent = new Intent(context, VideoLibraryPlusActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("key_contextType", contextType);
        XPermissionUtils.checkAndRequestStoragePermission((Activity) context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library_plus);

        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        contextType = getIntent().getStringExtra("key_contextType");
        // A missing context type falls back to "BUTTON" before it is used in the request and
        // passed to the pages.
        if (TextUtils.isEmpty(contextType)) {
            contextType = "BUTTON";
        }
        initView();

        // The pages are built only after the library data loads. On error the message is shown,
        // the pager stays empty and the tabs get no click listeners.
        addSubscription(BusinessTool.getVideoLibraryBean(this, projectId, contextId, contextType)
                .subscribe(videoLibraryBean -> {
                    initFragment(videoLibraryBean.getUploadedVideoListUrl(), videoLibraryBean.getPptUidList());
                }, throwable -> {
                    XToast.makeText(this, throwable.getMessage()).show();
                }));

    }

    /**
     * Uses the project-wide count when there is no contextId, and the context-specific count
     * otherwise; a count of 0 leaves the dot as it was rather than hiding it.
     */
    public void remindUpload(List<String> pptUidList) {
        int count = 0;
        if (TextUtils.isEmpty(contextId)) {
            count = VideoUploadUtils.getVideoRemind(getApplicationContext(), projectId, pptUidList);
        } else {
            count = VideoUploadUtils.getVideoRemindByContext(getApplicationContext(), pptUidList, contextId, contextType, projectId);
        }
        if (count > 0) {
            tabWait.post(() -> VideoLibraryPlusActivity.this.showWaitRemind());
        }
    }

    public void initView() {
        title = (MyTitleBar) findViewById(com.obleren.R.id.title);
        title.setTitle(R.string.recordvideo_library);
        title.setRightButton(R.drawable.icon_tips_nav);
        title.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                VideoLibraryPlusActivity.this.finish();
            }

            @Override
            public void right() {
                StateDescActivity.start(VideoLibraryPlusActivity.this);
            }
        });

        waitRemind = (ImageView) findViewById(R.id.wait_remind);
        tabAlready = (TextView) findViewById(R.id.tab_already);
        tabWait = (TextView) findViewById(R.id.tab_wait);
        tabLine = findViewById(R.id.tab_line);

        // Posted so that it runs after layout, when the tab's position and width are measured;
        // before layout the width would still be 0.
        tabAlready.post(() -> {
            tabLine.setX(tabAlready.getX());
            tabLine.getLayoutParams().width = tabAlready.getWidth();
        });

        pages = (ViewPager) findViewById(R.id.pages);
    }

    /**
     * Fragment order fixes the indexes: 0 is the uploaded-video web page, 1 is the wait-upload
     * list, and the tab clicks and page colours rely on this.
     */
    private void initFragment(String uploadedVideoListUrl, List<String> pptUidList) {
        fragments = new ArrayList<>();
        fragments.add(CourseRecordWebViewFragment.newInstance(uploadedVideoListUrl));
        fragments.add(VideoWaitUploadFragment.newInstance(projectId, contextId, contextType, pptUidList));
        adapter = new RecordVideoPageAdapter(getSupportFragmentManager(), fragments);
        pages.setAdapter(adapter);

        tabAlready.setOnClickListener(view -> {
            if (fragments != null && fragments.size() > 0) {
                pages.setCurrentItem(0);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tabWait.setOnClickListener(view -> {
            if (fragments != null && fragments.size() > 1) {
                pages.setCurrentItem(1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Slides the underline in proportion to the scroll: with the tabs 300px apart in
                // the window, page 0 at offset 0.5 puts it 150px right of the first tab, and page
                // 1 at offset 0 puts it 300px right.
                int[] firstLocation = new int[2];
                int[] secondLocation = new int[2];
                tabAlready.getLocationInWindow(firstLocation);
                tabWait.getLocationInWindow(secondLocation);
                int spaceX = secondLocation[0] - firstLocation[0];

                tabLine.setX(tabAlready.getX() + spaceX * v + spaceX * i);
            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab turns orange and the other grey; choosing page 0 also reloads
                // the uploaded list, and any exception from that is ignored.
                switch (i) {
                    case 0: {
                        tabWait.setTextColor(Color.parseColor("#a9afba"));
                        tabAlready.setTextColor(Color.parseColor("#fc9153"));
                        try {
                            CourseRecordWebViewFragment fragment = (CourseRecordWebViewFragment) fragments.get(0);
                            fragment.reload(uploadedVideoListUrl);
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 1: {
                        tabWait.setTextColor(Color.parseColor("#fc9153"));
                        tabAlready.setTextColor(Color.parseColor("#a9afba"));
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The pending-upload check runs only after the pages exist, so a failed load never shows
        // the dot from here.
        remindUpload(pptUidList);
    }


    @Override
    public void showWaitRemind() {
        waitRemind.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaitRemind() {
        waitRemind.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clears callbacks on the shared upload-task instance before the activity is torn down.
        VideoUploadTasks videoUploadTasks = VideoUploadTasks.getInstance();
        videoUploadTasks.clearAllCallback();
        super.onDestroy();
    }
}
