/*
 * Shows a room's live link with copy actions. liveLink is built once per instance, with no prefix
 * in production and "qa-" otherwise. onCreate reads the extras, finds the views, wires the
 * listeners, and then setLiveUrl colours the label and the link separately. A tap on the copy
 * button puts liveLink on the clipboard. A tap on the password view copies liveCourse's talker
 * room password only when it is non-empty; otherwise it just records the click.
 */
package com.seltetro.patient.trtcvideolive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.module.LiveCourse;
import com.obleren.xDesign.XToast;

public class TRTCVideoLiveMultipleActivity extends BaseActivity
        implements View.OnClickListener {

    private String contextId;
    private String courseId;
    private TopBarView titleBar;
    private TextView tvTag;
    private TextView tvUrl;
    private TextView tvPwd;
    private TextView btnCopy;

    private int roomId;
    private LiveCourse liveCourse;
    /**
     * Evaluated when the activity object is constructed, so the environment is fixed for the
     * instance's lifetime.
     */
    private String env = MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "" : "qa-";
    private String liveLink = "https://" + env + "live.example";

    public static void start(Context context, int roomId) {
        Intent intent = new Intent(context, TRTCVideoLiveMultipleActivity.class);
        intent.putExtra("key_room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_video_live_multiple);

        contextId = getIntent().getStringExtra("KEY_COURSE_ID");
        // -1 when the intent has no "key_room_id".
        roomId = getIntent().getIntExtra("key_room_id", -1);
        initView();
        initListener();
        setLiveUrl();

    }

    private void setLiveUrl() {
        // The first span colours the text from index 0 to 5, and the second starts at index 6,
        // where liveLink begins, and runs to the end.
        SpannableString spannableString = new SpannableString("直播间链接：" + liveLink);
        //设置文字的前景色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_60)), 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUrl.setText(spannableString);
    }

    private void initListener() {
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // A tap on tvUrl reaches the default case and is only tracked; nothing is copied.
        tvUrl.setOnClickListener(this);
        tvPwd.setOnClickListener(this);
        btnCopy.setOnClickListener(this);

    }

    private void initView() {
        titleBar = findViewById(com.obleren.R.id.title_bar);
        tvTag = findViewById(R.id.tv_tag);
        tvUrl = findViewById(R.id.tv_url);
        tvPwd = findViewById(R.id.tv_pwd);
        btnCopy = findViewById(R.id.btn_copy);

        titleBar.setTitle("直播详情");
        titleBar.setTitleLineVisible(false);
    }

    @Override
    public void onClick(View view) {
        // The clipboard service is fetched on every click, including clicks that copy nothing.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (view.getId()) {
            case R.id.tv_pwd:
                // This early return tracks the click itself, because it skips the shared tracking
                // call at the end.
                if (liveCourse == null || TextUtils.isEmpty(liveCourse.getTalkerRoomPwd())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                cmb.setPrimaryClip(ClipData.newPlainText("密码", liveCourse.getTalkerRoomPwd()));
                XToast.makeText(this, "密码复制成功").show();
                break;
            case R.id.btn_copy:
                //将文本内容放到系统剪贴板里
                cmb.setPrimaryClip(ClipData.newPlainText("直播链接和密码", liveLink));
                XToast.makeText(this, "复制成功").show();
                break;
            default:
                break;
        }
        // Tracks the password and copy-button paths after a copy, and any other view after no
        // action.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
