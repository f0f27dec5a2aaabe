/*
 * Shows a library of courses fetched from the server, grouped into up to three sections chosen by
 * a bitmask record type, with one tab per present section that scrolls the list to that section.
 * Static launchers open the screen in one of three modes, kept in `from`: 0 for browsing,
 * REQUEST_CODE_SELECT_COURSE, or REQUEST_CODE_CREATE_VIDEO_LIVE. The create launchers run a server
 * check first and toast its error instead of opening. Tapping a course opens it in browse mode, or
 * in the other modes routes it to a TRTC or non-TRTC live-video screen chosen by liveType. The
 * static refresh_flag asks for a reload on resume, and a RESULT_OK from a child screen either
 * reloads the list or closes this screen with RESULT_OK.
 */
package com.seltetro.patient.courseLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.google.gson.Gson;
import com.seltetro.patient.trtcvideolive.TRTCEditVideoLiveActivity;
import com.seltetro.patient.trtcvideolive.TRTCVideoLiveCoursePreviewActivity;
import com.seltetro.patient.videoLive.EditVideoLiveActivity;
import com.seltetro.patient.videoLive.VideoLiveCoursePreviewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.live.CourseList;
import com.welveza.business.BusinessTool;
import com.welveza.utils.PermissionUtils;
import com.obleren.xDesign.XToast;

import io.pelvano.gopro.CourseActivity;
import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.network.VideoRequestUtils;
import io.pelvano.gopro.view.MyTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CourseLibraryActivity extends BaseActivity {
    /**
     * 项目预置课件
     */
    public static final int COURSE_TYPE_PRESET = 1;

    /**
     * 合成课件
     */
    public static final int COURSE_TYPE_CREATE = 2;

    /**
     * 上传课件
     */
    public static final int COURSE_TYPE_UPLOAD = 4;

    /**
     * These request codes double as the `from` mode value put in the intent; an absent extra reads
     * as 0, which means browse mode.
     */
    public static final int REQUEST_CODE_SELECT_COURSE = 323;
    public static final int REQUEST_CODE_CREATE_VIDEO_LIVE = 324;
    /**
     * Static, so it is shared by every instance; onResume clears it and reloads the list once when
     * it is true.
     */
    public static boolean refresh_flag;

    private MyTitleBar topBarView;
    private LinearLayout tabContainer;
    private ListView courseListView;
    private CourseAdapter adapter;
    /**
     * List position of the section header targeted by the last tab tap, or -1 when no tab-driven
     * scroll is pending; while it is not -1, scroll-driven tab highlighting is suppressed and an
     * idle scroll snaps to it.
     */
    private int click = -1;
    private int type = 0;

    /**
     * Mode read from the "from" extra in onCreate; it decides what a course tap does and how a
     * RESULT_OK from a child is handled.
     */
    public int from;
    private String projectId;
    private String contextId;
    private String patientId;
    private String liveType = "";
    /**
     * The adapter is given this same map, and a tab's index is used directly as an index into
     * adapter.getPositions(), so the LinkedHashMap insertion order (preset, composed, upload) is
     * what keeps tabs and sections aligned.
     */
    private Map<String, List<CourseBean>> map;
    /**
     * Visible tabs in section order, rebuilt on every initData call.
     */
    private List<TextView> textViewList;
    private TextView tabPreset, tabCreate, tabUpload;

    /**
     * 选择课件页面
     */
    public static void start(Context context, String projectId, String contextId, String patientId) {
        // Plain browse launch with no "from" extra, started without a result.
        Intent intent = new Intent(context, CourseLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        context.startActivity(intent);
    }

    /**
     * 创建录播直播
     */
    public static void createVideoLive(Context context, String projectId, String contextId, String patientId) {
        // The screen opens in create mode only if checkSpeakerLiveCourses succeeds; on failure the
        // throwable's message is toasted and nothing opens.
        BusinessTool.checkSpeakerLiveCourses(context, projectId, null).subscribe(speakerDetails -> {
            Intent intent = new Intent(context, CourseLibraryActivity.class);
            intent.putExtra("KEY_PROJECT_ID", projectId);
            intent.putExtra("key_contextId", contextId);
            intent.putExtra("KEY_PATIENT_ID", patientId);
            intent.putExtra("from", REQUEST_CODE_CREATE_VIDEO_LIVE);
            context.startActivity(intent);
        }, throwable -> {
            XToast.makeText(context, throwable.getMessage()).show();
        });
    }


    /**
     * Context overload that runs creatorCheck instead and also carries liveType, which later picks
     * the TRTC route.
     */
    public static void createVideoLive(Context context, String projectId, String contextId, String patientId, String liveType) {
        BFFLiveTool.creatorCheck(context, projectId, contextId).subscribe(object -> {
            Intent intent = new Intent(context, CourseLibraryActivity.class);
            intent.putExtra("KEY_PROJECT_ID", projectId);
            intent.putExtra("key_contextId", contextId);
            intent.putExtra("KEY_PATIENT_ID", patientId);
            intent.putExtra("KEY_LIVE_TYPE", liveType);
            intent.putExtra("from", REQUEST_CODE_CREATE_VIDEO_LIVE);
            context.startActivity(intent);
        }, throwable -> {
            XToast.makeText(context, throwable.getMessage()).show();
        });
    }

    /**
     * 创建录播课件
     */
    public static void createVideoLive(Activity context, String projectId, String contextId, String patientId, String liveType) {
        // This Activity overload is chosen over the Context one whenever the caller's static type
        // is Activity, and it starts for a result, so the caller gets RESULT_OK back once the
        // create chain finishes.
        BFFLiveTool.creatorCheck(context, projectId, contextId).subscribe(object -> {
            Intent intent = new Intent(context, CourseLibraryActivity.class);
            intent.putExtra("KEY_PROJECT_ID", projectId);
            intent.putExtra("key_contextId", contextId);
            intent.putExtra("KEY_PATIENT_ID", patientId);
            intent.putExtra("KEY_LIVE_TYPE", liveType);
            intent.putExtra("from", REQUEST_CODE_CREATE_VIDEO_LIVE);
            context.startActivityForResult(intent, REQUEST_CODE_CREATE_VIDEO_LIVE);
        }, throwable -> {
            XToast.makeText(context, throwable.getMessage()).show();
        });
    }


    /**
     * 创建录播课件
     */
    public static void createVideoLive(Activity context, String projectId, String contextId) {
        BusinessTool.checkSpeakerLiveCourses(context, projectId, null).subscribe(speakerDetails -> {
            Intent intent = new Intent(context, CourseLibraryActivity.class);
            intent.putExtra("KEY_PROJECT_ID", projectId);
            intent.putExtra("key_contextId", contextId);
            intent.putExtra("from", REQUEST_CODE_CREATE_VIDEO_LIVE);
            // The mode extra says create, but the result returns under request code 170 rather
            // than REQUEST_CODE_CREATE_VIDEO_LIVE; no patient id is sent, so patientId stays null
            // for the course-list request.
            context.startActivityForResult(intent, 170);
        }, throwable -> {
            XToast.makeText(context, throwable.getMessage()).show();
        });
    }

    /**
     * 选择课件页面
     */
    public static void selectCourse(Activity context, String projectId, String patientId) {
        // No context id is sent, so contextId is null throughout the select flow.
        Intent intent = new Intent(context, CourseLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("from", REQUEST_CODE_SELECT_COURSE);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_COURSE);
    }

    /**
     * Same as the overload above, plus liveType, which decides between the TRTC and non-TRTC edit
     * screens.
     */
    public static void selectCourse(Activity context, String projectId, String patientId, String liveType) {
        Intent intent = new Intent(context, CourseLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("from", REQUEST_CODE_SELECT_COURSE);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_LIVE_TYPE", liveType);
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_COURSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_library);
        // Views are bound before the extras are read and the adapter is built, because initData
        // later depends on the tab and list views.
        initView();
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        contextId = intent.getStringExtra("key_contextId");
        patientId = intent.getStringExtra("KEY_PATIENT_ID");
        from = intent.getIntExtra("from", 0);
        liveType = intent.getStringExtra("KEY_LIVE_TYPE");

        textViewList = new ArrayList<>();
        map = new LinkedHashMap<>();
        // The adapter starts over an empty map; initData fills the map and then asks the adapter
        // to refresh.
        adapter = new CourseAdapter(this, map, projectId, contextId);
        adapter.setCallBack(new CourseAdapter.CallBack() {
            @Override
            public void refreshData() {
                loadData();
            }

            @Override
            public void addGeneratedCourse() {
                // `from` is passed on and becomes the template screen's request code, so its
                // RESULT_OK returns here and reaches onActivityResult.
                CourseTemplateActivity.go(CourseLibraryActivity.this, projectId, contextId, from, patientId, liveType);
            }
        });
        courseListView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one request produces one reload.
        if (refresh_flag) {
            refresh_flag = false;
            loadData();
        }
    }

    private void initView() {
        topBarView = findViewById(R.id.top_bar);
        tabContainer = findViewById(io.pelvano.gopro.R.id.tab);
        courseListView = findViewById(R.id.course_list);
        tabPreset = findViewById(R.id.tab_preset);
        tabCreate = findViewById(R.id.tab_create);
        tabUpload = findViewById(R.id.tab_upload);

        topBarView.setTitle("课件库");
        topBarView.setOnclickListener(new MyTitleBar.OnClickListener() {

            @Override
            public void right() {
            }

            @Override
            public void left() {
                finish();
            }
        });
    }

    private void loadData() {
        // On success the list goes to initData; on error initData(null) only empties the tab list
        // and returns, then the error message is toasted.
        addSubscription(BusinessTool.getCourseList(this, projectId, patientId).subscribe(this::initData
                , throwable -> {
                    initData(null);
                    XToast.makeText(getApplicationContext(), throwable.getMessage()).show();
                }));
    }

    private void initData(CourseList courseList) {
        // Tabs are re-added below in section order, so clearing first keeps tab indexes matching
        // positions from the adapter.
        textViewList.clear();
        if (null == courseList) {
            return;
        }
        type = courseList.getRecordType();
        // Example: record type 3 gives 3 & 1 = 1 (preset shown), 3 & 2 = 2 (composed shown) and 3
        // & 4 = 0 (upload skipped).
        if (COURSE_TYPE_PRESET == (type & COURSE_TYPE_PRESET)) {
            List<CourseBean> courses = courseList == null ? null : courseList.getPresetCourseList();
            map.put("项目预置", courses);
            tabPreset.setVisibility(View.VISIBLE);
            textViewList.add(tabPreset);
            tabPreset.setOnClickListener(tabListen);
        }

        if (COURSE_TYPE_CREATE == (type & COURSE_TYPE_CREATE)) {
            List<CourseBean> generatedCourse = courseList == null ? null : courseList.getGeneratedCourseList();
            // Composed and uploaded courses are flagged deletable; preset courses are not changed
            // here.
            if (generatedCourse != null) {
                for (CourseBean course : generatedCourse) {
                    course.setCanDelete(true);
                }
            }
            map.put("课件合成", generatedCourse);
            tabCreate.setVisibility(View.VISIBLE);
            textViewList.add(tabCreate);
            tabCreate.setOnClickListener(tabListen);
        }

        if (COURSE_TYPE_UPLOAD == (type & COURSE_TYPE_UPLOAD)) {
            List<CourseBean> courses = courseList == null ? null : courseList.getUploadCourseList();
            if (courses != null) {
                for (CourseBean course : courses) {
                    course.setCanDelete(true);
                }
            }
            map.put("本地上传", courses);
            tabUpload.setVisibility(View.VISIBLE);
            textViewList.add(tabUpload);
            tabUpload.setOnClickListener(tabListen);
        }

        // The tab bar appears only with two or more sections; with a single section it keeps its
        // layout visibility.
        if (map.size() > 1) {
            tabContainer.setVisibility(View.VISIBLE);
        }

        adapter.refreshDate();

        // Listeners are set again after every load and replace the earlier ones.
        setListViewListen();
    }

    private void setListViewListen() {
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items of view type 0 act on a tap; other view types only reach the tracking
                // call below.
                if (adapter.getItemViewType(position) == 0) {
                    final CourseBean courseBean = (CourseBean) adapter.getItem(position);
                    // Browse mode opens the course only after storage, camera and audio
                    // permissions are granted, passing its image list as JSON; a denial does
                    // nothing.
                    if (0 == from) {
                        PermissionUtils.checkStorageAndCameraAndAudio(CourseLibraryActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                CourseActivity.start(CourseLibraryActivity.this,
                                        courseBean.getPptUid(),
                                        projectId,
                                        contextId,
                                        courseBean.getPptName(),
                                        new Gson().toJson(courseBean.getPptImages()));
                            }

                            @Override
                            public void onDenied() {
                            }
                        });

                    } else {
                        // Only a liveType equal to "TRTC" takes the TRTC route; null, empty or any
                        // other value goes to goCCVideoLive.
                        if (!TextUtils.isEmpty(liveType) && liveType.equals("TRTC")) {
                            goTRTCVideoLive(courseBean);
                        } else {
                            goCCVideoLive(courseBean);
                        }
                    }

                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });


        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops while a tab scroll is pending, the list jumps exactly to
                // the target header, in case the smooth scroll stopped short of it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && click != -1) {
                    courseListView.setSelection(click);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Skips highlighting during a tab-driven scroll so the tab colors do not pass
                // through the sections scrolled past.
                if (null == adapter || click != -1) {
                    return;
                }

                // Each entry is the first list position of a section, in tab order. With positions
                // {0, 5, 12}, first visible item 7 matches i = 1 (5 ≤ 7 < 12), and item 15 reaches
                // the last index, so tab 2 is lit.
                int[] positions = adapter.getPositions();
                for (int i = 0; i < positions.length; i++) {
                    // The last section has no upper bound to compare with, so reaching it without
                    // an earlier match lights the last tab.
                    if (i == positions.length - 1) {
                        for (int j = 0; j < textViewList.size(); j++) {
                            if (i == j) {
                                textViewList.get(j).setTextColor(getResources().getColor(R.color.tab_on));
                            } else {
                                textViewList.get(j).setTextColor(getResources().getColor(R.color.tab_off));
                            }
                        }
                        break;
                    }
                    if (positions[i] <= firstVisibleItem && firstVisibleItem < positions[i + 1]) {
                        for (int j = 0; j < textViewList.size(); j++) {
                            if (i == j) {
                                textViewList.get(j).setTextColor(getResources().getColor(R.color.tab_on));
                            } else {
                                textViewList.get(j).setTextColor(getResources().getColor(R.color.tab_off));
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    private void goTRTCVideoLive(CourseBean courseBean) {
        // Create mode opens the preview and select mode opens the editor; any other `from` value
        // does nothing here.
        if (REQUEST_CODE_CREATE_VIDEO_LIVE == from) {
            TRTCVideoLiveCoursePreviewActivity.start(this, projectId, contextId, courseBean, true);
        } else if (REQUEST_CODE_SELECT_COURSE == from) {
            TRTCEditVideoLiveActivity.start(this, courseBean);
        }
    }

    private void goCCVideoLive(CourseBean courseBean) {
        // The server is asked first whether this course's slides can be recorded; navigation
        // happens only when isPptVideoCheck() is true, otherwise the server's reason is toasted.
        VideoRequestUtils.enablePPTVideoRecording(this, courseBean.getPptUid(), new VideoRequestUtils.CheckCallback<CheckPPTRequestBean>() {
            @Override
            public void checkSuccess(CheckPPTRequestBean data) {
                if (data.isPptVideoCheck()) {
                    if (REQUEST_CODE_CREATE_VIDEO_LIVE == from) {
                        VideoLiveCoursePreviewActivity.start(CourseLibraryActivity.this, projectId, contextId, courseBean, true);
                    } else if (REQUEST_CODE_SELECT_COURSE == from) {
                        EditVideoLiveActivity.start(CourseLibraryActivity.this, courseBean);
                    }
                } else {
                    XToast.makeText(CourseLibraryActivity.this, data.getReason()).show();
                }
            }

            @Override
            public void checkFail(String reason) {
                XToast.makeText(CourseLibraryActivity.this, reason).show();
            }
        });
    }

    private View.OnClickListener tabListen = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A view that is not among the current tabs gives -1, and the tap is only tracked.
            int index = textViewList.indexOf(view);
            if (null == adapter || index < 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Set before scrolling so onScroll stops recoloring tabs while the list moves toward
            // the section.
            click = adapter.getPositions()[index];
            for (int i = 0; i < textViewList.size(); i++) {
                if (view == textViewList.get(i)) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.tab_on));
                } else {
                    textViewList.get(i).setTextColor(getResources().getColor(R.color.tab_off));
                }

            }
            courseListView.smoothScrollToPositionFromTop(click, 0);
            // After 1000 ms the pending target is cleared, which turns scroll-driven highlighting
            // back on and stops the idle snap.
            courseListView.postDelayed(() -> {
                //滚动结束后设置会自动滚动状态标识
                click = -1;
            }, 1000);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is accepted for any request code. In browse mode the list may
        // have changed, so it reloads. In the create or select flows the result is passed back and
        // this page closes, unwinding the chain.
        if (RESULT_OK == resultCode) {
            if (from == 0) {
                loadData();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

    }
}
