/*
 * Shows a course's slide images full screen in landscape, one at a time, and pages through them
 * when the user taps the left or right half of the image. One start method passes no course and
 * only an id, so onCreate fetches the image list through VideoTool; the other two pass a
 * parcelable course that carries its own list. Both routes end in initData(List), which stores the
 * list, shows the first image and installs the touch handler. The paging methods then move the
 * shared position index over that list. A RESULT_OK arriving in onActivityResult is passed back to
 * this screen's caller.
 */
package com.seltetro.patient.trtcvideolive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.live.CourseBean;
import com.obleren.xDesign.XToast;

import io.pelvano.gopro.network.VideoTool;

import java.util.List;

public class TRTCVideoLiveCoursePreviewActivity extends BaseActivity {

    private LinearLayout topBarView;
    private CourseBean courseBean;
    private ImageView imageView;
    /**
     * Index into images of the slide on screen; it starts at 0, matching the first image shown by
     * initData.
     */
    private int position;
    /**
     * Set by initData(List) before any paging, and each entry goes through AppUrls.getRedirectUrl
     * before loading.
     */
    private List<String> images;
    private String pptName;
    private String projectId;
    private String contextId;

    /**
     * Starts for result with request code 164, so the caller sees the RESULT_OK that
     * onActivityResult forwards. isShowRightBut decides whether the select button appears, and
     * projectId and contextId are only handed on to the edit screen.
     */
    public static void start(Activity activity, String projectId, String contextId, CourseBean coursebean, boolean isShowRightBut) {
        Intent intent = new Intent(activity, TRTCVideoLiveCoursePreviewActivity.class);
        intent.putExtra("courseBean", coursebean);
        intent.putExtra("isShowRightBut", isShowRightBut);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        activity.startActivityForResult(intent, 164);
    }

    public static void start(Context context, CourseBean coursebean) {
        Intent intent = new Intent(context, TRTCVideoLiveCoursePreviewActivity.class);
        intent.putExtra("courseBean", coursebean);
        context.startActivity(intent);
    }

    /**
     * An empty id starts nothing. Since no course is passed, onCreate takes the fetch-by-id path.
     */
    public static void start(Context context, String liveDetailId, String pptName) {
        if (TextUtils.isEmpty(liveDetailId)) {
            return;
        }
        Intent intent = new Intent(context, TRTCVideoLiveCoursePreviewActivity.class);
        intent.putExtra("KEY_COURSE_ID", liveDetailId);
        intent.putExtra("pptName", pptName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_live_course_preview);

        // A null course here selects the fetch-by-id branch below, and it also changes which name
        // getTitleText uses.
        courseBean = getIntent().getParcelableExtra("courseBean");
        pptName = getIntent().getStringExtra("pptName");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        boolean isShowRightBut = getIntent().getBooleanExtra("isShowRightBut", false);

        topBarView = findViewById(com.obleren.R.id.title_bar);
        ImageView img_h_top_back = findViewById(R.id.img_h_top_back);
        TextView tv_h_top_title = findViewById(R.id.tv_h_top_title);
        TextView tv_h_top_right_btn = findViewById(R.id.tv_h_top_right_btn);

        tv_h_top_title.setText(getTitleText());
        tv_h_top_right_btn.setText("选择为直播课件");
        tv_h_top_right_btn.setVisibility(isShowRightBut ? View.VISIBLE : View.GONE);
        img_h_top_back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tv_h_top_right_btn.setOnClickListener(v -> {
            TRTCEditVideoLiveActivity.start(this, projectId, contextId, courseBean);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        if (courseBean != null) {
            initData(courseBean.getPptImages());
        } else {
            initData(getIntent().getStringExtra("KEY_COURSE_ID"));
        }
    }

    /**
     * Uses the course's name when a course was given, and pptName only when none was. A blank
     * chosen name gives the default text; for example, a course with a blank name shows the
     * default even if pptName was set.
     */
    private String getTitleText() {
        String text = "课件预览";
        if (courseBean == null) {
            if (!StringUtils.isBlank(pptName)) {
                text = pptName;
            }
        } else {
            if (!StringUtils.isBlank(courseBean.getPptName())) {
                text = courseBean.getPptName();
            }
        }
        return text;
    }

    private void initData(String pptId) {
        if (TextUtils.isEmpty(pptId)) {
            XToast.makeText(this, "pptId为空").show();
            return;
        }
        // On success the fetched list goes to the list overload; on failure the error message is
        // toasted and no image is shown.
        addSubscription(VideoTool.getPPTImages(this, pptId).subscribe(images -> {
            initData(images);
        }, throwable -> {
            XToast.makeText(this, throwable.getMessage()).show();
        }));
    }

    private void initData(List<String> images) {
        this.images = images;
        // With a null or empty list, no image is loaded and no touch handler is set, so paging can
        // never run.
        if (images == null || images.size() < 1) {
            return;
        }
        imageView = findViewById(com.obleren.R.id.image);
        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(),
                this.images.get(0)), imageView);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only pages while position is a valid index of the current list.
                if (position >= 0 && position < TRTCVideoLiveCoursePreviewActivity.this.images.size()) {
                    // Compares against half the view width using integer division; for example,
                    // with a width of 1001, a touch at x 499 goes back and a touch at x 500 goes
                    // forward.
                    if (event.getX() < v.getWidth() / 2) {
                        // 点击左半边：上一页
                        onClickLeft();
                    } else {
                        // 点击右半边：下一页
                        onClickRight();
                    }
                }
                return false;
            }
        });
    }

    // 上一页
    private void onClickLeft() {
        // At position 0, curIdx is -1 and the method returns without reloading, so the first slide
        // stays on screen.
        int curIdx = position - 1;
        if (curIdx < 0) return;
        position = curIdx;
        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(),
                this.images.get(this.position)), imageView);
        if (position == this.images.size() || position == 0) {
            position = 0;
        }
    }

    // 下一页
    private void onClickRight() {
        int curIdx = position + 1;
        // On the last slide, curIdx equals the size and the method returns, so paging stops there
        // rather than wrapping around.
        if (curIdx >= this.images.size()) return;
        position = curIdx;
        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(),
                this.images.get(position)), imageView);
        if (position == this.images.size()) {
            position = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this preview as well and reports OK to the caller that opened it.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
