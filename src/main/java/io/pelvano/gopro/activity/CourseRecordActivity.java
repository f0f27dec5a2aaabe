/*
 * Sets up the landscape, full-screen recording screen for one slide deck. onCreate first checks
 * the platform level, and below Lollipop it shows an alert and skips all setup; either of the
 * alert's buttons finishes the activity. Otherwise handIntent copies the launch extras into fields
 * and turns the image JSON into the list of page URLs. Then initView binds the controls and shows
 * a notice dialog: its cancel button finishes the screen and its confirm button shows a guide. The
 * recording file and the deck id are carried across recreation through the saved instance state.
 */
package io.pelvano.gopro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import io.pelvano.gopro.R;
import io.pelvano.gopro.videoUtil.GuideViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 录制视频页面
 */
public class CourseRecordActivity extends AppCompatActivity {

    private File file;
    private TextView startBtn;
    private TextView stopBtn;
    private TextView cancelBtn;
    private TextView recordTimerView;
    /**
     * Holds this default only until handIntent runs, and a launch without the pptUid extra then
     * sets it to null.
     */
    private String pptId = "defaultPPTId";
    private String pptName = "";
    /**
     * The 3 applies only until handIntent runs, which reads a missing minSeconds extra as 0.
     */
    private int minSeconds = 3;
    private boolean firstPageLimit = false;
    private TextView help;
    /**
     * Holds one slot per slide page, sized from the parsed image list, and every slot starts at
     * zero.
     */
    private int[] pageRecordTimes;
    private List<String> urls;
    private boolean isFullscreenMode = false;
    private RelativeLayout leftLayout;
    /**
     * Takes one of the CAMERLOCATION_ values below, and handIntent falls back to
     * CAMERLOCATION_NONE when the extra is missing.
     */
    private int cameraLocation = CAMERLOCATION_NONE;

    public static final int CAMERLOCATION_NONE = 0;
    public static final int CAMERLOCATION_LEFT_TOP = 1;
    public static final int CAMERLOCATION_LEFT_BOTTOM = 2;
    public static final int CAMERLOCATION_RIGHT_BOTTOM = 3;
    public static final int CAMERLOCATION_RIGHT_TOP = 4;

    /**
     * Holds a fresh 32-character lowercase hex id made from a random UUID with its dashes removed.
     * It is not in the saved state, so a recreated activity gets a new id.
     */
    private String recordUuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();

    public static void start(Context context, String pptUid, String pptName, String pptImages, int minSeconds, int cameraLocation, boolean firstPageLimit, boolean isFullscreenMode) {
        Intent intent = new Intent(context, CourseRecordActivity.class);
        intent.putExtra("pptUid", pptUid);
        intent.putExtra("pptName", pptName);
        intent.putExtra("pptImages", pptImages);
        intent.putExtra("minSeconds", minSeconds);
        intent.putExtra("cameraLocation", cameraLocation);
        intent.putExtra("firstPageLimit", firstPageLimit);
        intent.putExtra("isFullscreenMode", isFullscreenMode);
        context.startActivity(intent);
    }

    private void handIntent() {
        Intent intent = getIntent();
        pptId = intent.getStringExtra("pptUid");
        pptName = intent.getStringExtra("pptName");
        String pptImages = intent.getStringExtra("pptImages");
        minSeconds = intent.getIntExtra("minSeconds", 0);
        cameraLocation = intent.getIntExtra("cameraLocation", CAMERLOCATION_NONE);
        // The current field values serve as defaults, so a missing extra keeps false.
        firstPageLimit = intent.getBooleanExtra("firstPageLimit", firstPageLimit);
        isFullscreenMode = intent.getBooleanExtra("isFullscreenMode", isFullscreenMode);
        // pptImages must be JSON text for an array of strings. For example, ["a.png","b.png"]
        // gives two URLs and a pageRecordTimes of two slots. Text that is not an array makes
        // getAsJsonArray throw.
        JsonArray array = new JsonParser().parse(pptImages).getAsJsonArray();
        urls = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            urls.add(array.get(i).getAsString());
        }
        pageRecordTimes = new int[array.size()];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A File is Serializable, so it can go into the bundle as it is.
        outState.putSerializable("file", file);
        outState.putString("pptId", pptId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored pptId replaces the one handIntent read from
        // the intent.
        file = (File) savedInstanceState.get("file");
        pptId = (String) savedInstanceState.get("pptId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_course_record);
        // The early return leaves urls and pageRecordTimes null and binds no views, so the alert
        // is the only way out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            XAlert.create(this).setHinteStyle("您的系统不支持该功能", null, new XAlertCallback() {
                @Override
                public void onLeftButtonClick() {
                    CourseRecordActivity.this.finish();
                }

                @Override
                public void onRightButtonClick(String... password) {
                    CourseRecordActivity.this.finish();
                }
            }).show();
            return;
        }
        handIntent();
        initView();
    }

    private XAlert xAlert;
    private TextView cameraSize;
    private TextView cameraSwitch;


    private void initView() {
        startBtn = findViewById(R.id.start_record);
        stopBtn = findViewById(R.id.stop_record);
        cancelBtn = findViewById(R.id.cancel_record);
        recordTimerView = findViewById(R.id.tv_record_timer);
        help = findViewById(R.id.record_help);
        leftLayout = findViewById(R.id.left_layout);
        cameraSize = findViewById(R.id.camera_size);
        cameraSwitch = findViewById(R.id.camera_switch);

        // Cancel finishes the screen. Confirm only shows the guide, and the guide's click callback
        // does nothing.
        xAlert = XAlert.create(this)
                .setPositiveStyle("录制须知", getResources().getString(R.string.recordvideo_help), "取消", "确认(0%)", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(String... password) {
                        GuideViewUtil guideViewUtil = new GuideViewUtil(CourseRecordActivity.this, new GuideViewUtil.Callback() {
                            @Override
                            public void click() {
                            }
                        });
                        guideViewUtil.showGuide();
                    }
                })
                .setCustomWidth(400)
                .show();
        xAlert.show();
    }
}
