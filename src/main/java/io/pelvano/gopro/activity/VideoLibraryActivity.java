/*
 * Hosts the recorded-video library as two pages in a ViewPager: page 0 is a web fragment that
 * loads the uploaded-video list URL, and page 1 lists videos waiting to upload. onCreate reads the
 * URLs, ids and JSON id list from the launch intent and builds the pages in initView. It then asks
 * VideoUploadUtils how many videos are waiting and shows the wait indicator if any are. The tab
 * labels switch pages, and a page listener slides the underline and recolors the labels as the
 * pager moves. The wait-upload fragment shows and hides the indicator through the listener
 * methods, and goWaitList brings an existing instance back to the wait page through onNewIntent.
 */
package io.pelvano.gopro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.StringUtil;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.view.MyTitleBar;
import io.pelvano.gopro.view.RecordVideoPageAdapter;
import io.pelvano.gopro.view.VideoWaitUploadFragment;
import io.pelvano.gopro.webview.CourseRecordWebViewActivity;
import io.pelvano.gopro.webview.CourseRecordWebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 录播列表界面
 */
public class VideoLibraryActivity extends AppCompatActivity implements VideoWaitUploadFragment.OnFragmentInteractionListener {
    private static final String TAG = "VideoLibraryActivity";

    /**
     * These are intent extra keys read in onCreate. Each start overload sets only some of them,
     * and any key left out reads as null.
     */
    private static final String PROJECT_ID = "projectId";
    private static final String CONTEXT_ID = "contextId";
    private static final String UPLOADED_VIDEOLIST_URL = "uploadedVideoListUrl";
    private static final String PPT_UID_LIST = "pptUidList";
    private static final String PPT_LIST_URL = "pptListUrl";
    private PagerAdapter adapter;
    private List<Fragment> fragments;
    private MyTitleBar title;
    private ViewPager pages;
    private TextView tabAlready;
    private TextView tabWait;
    private String uploadedVideoListUrl;
    private List<String> pptIdList;
    private String projectId;
    private String contextId;

    /**
     * These values come from the launch intent in onCreate. projectId and contextId stay null
     * unless the matching start overload set them, and after onCreate the id list may be empty but
     * is never null.
     */
    public List<String> getPptIdList() {
        return pptIdList;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getContextId() {
        return contextId;
    }

    /**
     * START_TO is set only by goWaitList and read only by onNewIntent; onCreate ignores it.
     */
    private static final String START_TO = "startTo";
    private static final int START_TO_ALREADY = 0;
    private static final int START_TO_WAIT = 1;
    private LinearLayout addVideo;
    private ImageView waitRemind;
    private String pptListUrl;
    private View tabLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        pptListUrl = getIntent().getStringExtra(PPT_LIST_URL);
        uploadedVideoListUrl = getIntent().getStringExtra(UPLOADED_VIDEOLIST_URL);
        projectId = getIntent().getStringExtra(PROJECT_ID);
        contextId = getIntent().getStringExtra(CONTEXT_ID);
        String pptIdListStr = getIntent().getStringExtra(PPT_UID_LIST);
        // PPT_UID_LIST is a JSON array of strings; goWaitList does not pass it, so it may be null.
        pptIdList = new ArrayList<>();
        if (pptIdListStr != null) {
            JsonArray array = new JsonParser().parse(pptIdListStr).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                pptIdList.add(array.get(i).getAsString());
            }
        }
        initView();
        remindUpload();
    }

    public void remindUpload() {
        /*------------------未上传的视频提示----------------*/

        int remindCount = VideoUploadUtils.getVideoRemind(getApplicationContext(), projectId, pptIdList);
        // post puts the indicator change on the UI thread's message queue, so it runs after
        // onCreate returns rather than during it.
        if (remindCount > 0) {
            tabWait.post(this::showWaitRemind);
        }
    }

    public void initView() {
        title = (MyTitleBar) findViewById(R.id.title);
        title.setTitle(R.string.recordvideo_library);
        title.setRightButton(R.drawable.icon_tips_nav);
        title.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                VideoLibraryActivity.this.finish();
            }

            @Override
            public void right() {
                StateDescActivity.start(VideoLibraryActivity.this);
            }
        });
        waitRemind = (ImageView) findViewById(R.id.wait_remind);
        tabAlready = (TextView) findViewById(R.id.tab_already);
        tabWait = (TextView) findViewById(R.id.tab_wait);
        tabLine = findViewById(R.id.tab_line);
        // This is posted so it runs after tabAlready has been laid out, because before layout its
        // x and width would still be 0.
        tabAlready.post(() -> {
            tabLine.setX(tabAlready.getX());
            tabLine.getLayoutParams().width = tabAlready.getWidth();
        });
        pages = (ViewPager) findViewById(R.id.pages);
        addVideo = (LinearLayout) findViewById(R.id.add_vedio);
        // The list order fixes the page indices: the tab clicks, onPageSelected and onNewIntent
        // all take index 0 as the web fragment and index 1 as the wait-upload fragment.
        fragments = new ArrayList<>();
        fragments.add(CourseRecordWebViewFragment.newInstance(uploadedVideoListUrl));
        fragments.add(VideoWaitUploadFragment.newInstance(projectId, contextId, pptIdList));
        adapter = new RecordVideoPageAdapter(getSupportFragmentManager(), fragments);
        pages.setAdapter(adapter);
        tabAlready.setOnClickListener(v -> {
            pages.setCurrentItem(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tabWait.setOnClickListener(v -> {
            pages.setCurrentItem(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int pixel) {
                // i is the left page on screen and v is the fraction scrolled toward the next one.
                // width is the gap between the two tabs' left edges, so the underline sits at
                // tabAlready.getX() + (i + v) * width. For example, with tabAlready at x 40, the
                // tabs 300 apart, i 0 and v 0.5, it lands at 190.
                int[] loc1 = new int[2];
                int[] loc2 = new int[2];
                tabAlready.getLocationInWindow(loc1);
                tabWait.getLocationInWindow(loc2);
                int width = loc2[0] - loc1[0];
                tabLine.setX(v * width + tabAlready.getX() + i * width);
            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab turns orange and the other grey. Coming back to page 0 also
                // reloads the web list with the same URL, and any exception from the cast or the
                // reload is ignored so that switching carries on.
                if (i == 0) {
                    tabWait.setTextColor(Color.parseColor("#a9afba"));
                    tabAlready.setTextColor(Color.parseColor("#fc9153"));
                    try {
                        CourseRecordWebViewFragment courseRecordWebViewFragment = (CourseRecordWebViewFragment) fragments.get(0);
                        courseRecordWebViewFragment.reload(uploadedVideoListUrl);
                    } catch (Exception e) {
                    }
                } else if (i == 1) {
                    tabWait.setTextColor(Color.parseColor("#fc9153"));
                    tabAlready.setTextColor(Color.parseColor("#a9afba"));
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The add button is shown and wired only when pptListUrl is non-blank, and of the start
        // overloads only the first supplies it.
        if (StringUtil.isNotBlank(pptListUrl)) {
            addVideo.setVisibility(View.VISIBLE);
            addVideo.setOnClickListener(v -> {
                CourseRecordWebViewActivity.go(VideoLibraryActivity.this, pptListUrl);
                /*------------------------神策---------------------------*/
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @Override
    public void showWaitRemind() {
        waitRemind.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaitRemind() {
        waitRemind.setVisibility(View.GONE);
    }

    public static void start(Context context, String pptListUrl, String uploadedVideoListUrl, String pptIdList) {
        Intent intent = new Intent(context, VideoLibraryActivity.class);
        intent.putExtra(PPT_LIST_URL, pptListUrl);
        intent.putExtra(UPLOADED_VIDEOLIST_URL, uploadedVideoListUrl);
        intent.putExtra(PPT_UID_LIST, pptIdList);
        context.startActivity(intent);
    }

    public static void start(Context context, String uploadedVideoListUrl, String pptIdList) {
        Intent intent = new Intent(context, VideoLibraryActivity.class);
        intent.putExtra(UPLOADED_VIDEOLIST_URL, uploadedVideoListUrl);
        intent.putExtra(PPT_UID_LIST, pptIdList);
        context.startActivity(intent);
    }

    /**
     * Adds the project id, which remindUpload and the wait-upload fragment receive.
     */
    public static void start(String projectId, Context context, String uploadedVideoListUrl, String pptIdList) {
        Intent intent = new Intent(context, VideoLibraryActivity.class);
        intent.putExtra(UPLOADED_VIDEOLIST_URL, uploadedVideoListUrl);
        intent.putExtra(PPT_UID_LIST, pptIdList);
        intent.putExtra(PROJECT_ID, projectId);
        context.startActivity(intent);
    }

    /**
     * This is the only overload that supplies both projectId and contextId, and none of the last
     * three pass the PPT list URL.
     */
    public static void start(String projectId, String contextId, Context context, String uploadedVideoListUrl, String pptIdList) {
        Intent intent = new Intent(context, VideoLibraryActivity.class);
        intent.putExtra(UPLOADED_VIDEOLIST_URL, uploadedVideoListUrl);
        intent.putExtra(PPT_UID_LIST, pptIdList);
        intent.putExtra(PROJECT_ID, projectId);
        intent.putExtra(CONTEXT_ID, contextId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads START_TO from getIntent() and defaults to START_TO_WAIT when the extra is absent,
        // so only an explicit START_TO_ALREADY skips the switch to the wait page.
        int startTo = getIntent().getIntExtra(START_TO, START_TO_WAIT);
        if (START_TO_WAIT == startTo) {
            pages.setCurrentItem(1);
            VideoWaitUploadFragment f = (VideoWaitUploadFragment) fragments.get(1);
            f.setInitData(true);
        }
    }

    public static void goWaitList(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoLibraryActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
        // it removed and gets onNewIntent instead of being recreated. With no such instance, a new
        // one starts with only START_TO, so its URLs and ids are null and it opens on page 0.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(START_TO, START_TO_WAIT);
        mContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callbacks held by the shared VideoUploadTasks instance when this screen is
        // destroyed, because that instance comes from getInstance and is not tied to this
        // activity.
        VideoUploadTasks.getInstance().clearAllCallback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
