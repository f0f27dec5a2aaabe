/*
 * Shows the slide images of a course full screen in landscape, one image at a time, and can hand
 * the course on to the live-edit screen. The three start overloads pass one of two things: a
 * course bean, which may come with project and context ids and a flag for the select button, or a
 * course id with a slide title. onCreate reads those extras, sets up the title bar and calls one
 * of the two initData overloads. The String one fetches the image list by id and feeds it to the
 * List one, which shows the first image and installs a touch listener. Taps then move the shared
 * position index through images via onClickLeft and onClickRight.
 */
package com.seltetro.patient.videoLive;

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

public class VideoLiveCoursePreviewActivity extends BaseActivity {

    private CourseBean courseBean;

    private String pptName;
    private LinearLayout topBarView;
    private ImageView imageView;
    private List<String> images;
    private String projectId;
    private String contextId;

    /**
     * Launches the preview for a result with request code 164. It carries the project and context
     * ids that the select button later hands to EditVideoLiveActivity, and isShowRightBut decides
     * whether that button is shown at all.
     */
    public static void start(Activity context, String projectId, String contextId, CourseBean courseBean, boolean isShowRightBut) {
        Intent intent = new Intent(context, VideoLiveCoursePreviewActivity.class);
        intent.putExtra("courseBean", courseBean);
        intent.putExtra("isShowRightBut", isShowRightBut);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        context.startActivityForResult(intent, 164);
    }

    public static void start(final Context context, final CourseBean courseBean) {
        Intent intent = new Intent(context, VideoLiveCoursePreviewActivity.class);
        intent.putExtra("courseBean", courseBean);
        context.startActivity(intent);
    }

    /**
     * Does nothing when courseId is null or empty, so the preview is never opened without an id to
     * load slides for; pptName only feeds the title.
     */
    public static void start(final Context context, final String courseId, final String pptName) {
        if (TextUtils.isEmpty(courseId))
            return;

        Intent intent = new Intent(context, VideoLiveCoursePreviewActivity.class);
        intent.putExtra("KEY_COURSE_ID", courseId);
        intent.putExtra("pptName", pptName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces landscape and hides the status bar through both the decor view flags and the
        // window flag, and keeps the screen on while slides are shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_live_course_preview);


        // Extras that the chosen start overload did not set come back as null, or false for the
        // flag, so the right button stays hidden unless the first overload asked for it.
        courseBean = getIntent().getParcelableExtra("courseBean");
        pptName = getIntent().getStringExtra("pptName");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        boolean isShowRightBut = getIntent().getBooleanExtra("isShowRightBut", false);

        topBarView = findViewById(com.obleren.R.id.title_bar);

        final ImageView backView = findViewById(R.id.img_h_top_back);
        final TextView titleView = findViewById(R.id.tv_h_top_title);
        final TextView rightView = findViewById(R.id.tv_h_top_right_btn);

        titleView.setText(getTitleText());
        rightView.setText("选择为直播课件");
        rightView.setVisibility(isShowRightBut ? View.VISIBLE : View.GONE);

        backView.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        rightView.setOnClickListener(v -> {
            EditVideoLiveActivity.start(VideoLiveCoursePreviewActivity.this, projectId, contextId, courseBean);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // With a course bean, its getPptImages value is passed on directly. Otherwise the course
        // id extra goes to the String overload, which fetches the image list first.
        if (courseBean != null)
            initData(courseBean.getPptImages());
        else
            initData(getIntent().getStringExtra("KEY_COURSE_ID"));
    }

    /**
     * An empty id shows a toast and leaves the screen without slides. A successful fetch hands the
     * list to the List overload, and a failure shows the error message.
     */
    private void initData(String pptId) {
        if (TextUtils.isEmpty(pptId)) {
            XToast.makeText(this, "pptId为空").show();
            return;
        }

        addSubscription(VideoTool.getPPTImages(this, pptId)
                .subscribe(this::initData, t -> {
                    XToast.makeText(this, t.getMessage()).show();
                }));
    }

    /**
     * Prefers the bean's pptName when a bean was passed, else the pptName extra; a blank or null
     * value falls back to the default preview title.
     */
    private String getTitleText() {
        String title;
        if (courseBean == null) {
            title = !StringUtils.isBlank(pptName) ? pptName : "课件预览";
        } else {
            title = !StringUtils.isBlank(courseBean.getPptName()) ? courseBean.getPptName() : "课件预览";
        }
        return title;
    }

    /**
     * Index into images of the slide on screen. It starts at 0, matching the first image loaded in
     * initData, and stays within 0 to size-1 because both click handlers check bounds before
     * moving.
     */
    private int position;

    /**
     * A null or empty list returns before the image view is looked up, so no touch listener is
     * attached and the click handlers never run without images.
     */
    private void initData(List<String> images) {
        this.images = images;
        if (images == null || images.size() < 1)
            return;

        imageView = findViewById(com.obleren.R.id.image);

        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(), this.images.get(0)), imageView);
        // tapping the left half shows the previous page, the right half the next one
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (position < 0 || position >= VideoLiveCoursePreviewActivity.this.images.size()) { // 异常
                    return false;
                }

                // Splits on the horizontal midpoint: on a 1000 px wide view, x = 400 goes back a
                // slide and x = 600 goes forward.
                if (event.getX() < v.getWidth() / 2) {
                    onClickLeft();
                } else {
                    onClickRight();
                }
                // Returning false leaves the event to the view's own handling after the slide has
                // changed.
                return false;
            }
        });
    }

    private void onClickLeft() {
        // Example: on slide 0 this returns without change; on slide 2 it moves to slide 1 and
        // loads images[1].
        if (position - 1 < 0) { // 已经是第一张图片
            return;
        }

        position--;
        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(), images.get(position)), imageView);
        if (position == images.size() || position == 0) {
            position = 0;
        }
    }


    private void onClickRight() {
        // With 3 images, position 1 moves to 2 and shows images[2]; at 2 the check 3 >= 3 stops
        // it, so the index never reaches size.
        if (position + 1 >= images.size()) { // 已经是最后一张图片
            return;
        }

        position++;

        ImageLoader.getInstance().displayImage(AppUrls.getRedirectUrl(imageView.getContext(), images.get(position)), imageView);
        if (position == images.size()) {
            position = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (android.app.Activity.RESULT_OK == resultCode) {
            setResult(android.app.Activity.RESULT_OK);
            finish();
        }
    }

}
