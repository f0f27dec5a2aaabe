/*
 * Shows a live course's room link and password and copies them to the clipboard. onCreate reads
 * the ids, finds the views, wires the listeners and then loads data; loadData stops with a toast
 * when offline, closes the screen when the course id is empty, and otherwise fetches the course,
 * whose non-null result is stored and rendered by setLiveCourse. Until that result arrives, taps
 * are only tracked. Afterwards, tapping the link or password copies the bare value, and the copy
 * button copies both displayed lines together with their labels; every click path is tracked
 * exactly once.
 */
package com.seltetro.patient.videoLive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.LiveCourse;
import com.obleren.xDesign.XToast;

/**
 * desc   : 视频直播
 */
public class VideoLiveMultipleActivity extends BaseActivity implements View.OnClickListener {

    private String contextId;
    private String courseId;
    private TopBarView titleBar;
    private TextView tvTag;
    private TextView tvUrl;
    private TextView tvPwd;
    private TextView btnCopy;
    /**
     * Null until the first non-null course arrives; onClick uses this as its guard, so copying
     * cannot happen before data is shown.
     */
    private LiveCourse liveCourse;

    public static void start(Context context, String courseId, String contextId) {
        Intent starter = new Intent(context, VideoLiveMultipleActivity.class);
        starter.putExtra("key_contextId", contextId);
        starter.putExtra("KEY_COURSE_ID", courseId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live_multiple);
        courseId  = getIntent().getStringExtra("KEY_COURSE_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        initView();
        initListener();
        loadData();
    }

    private void loadData() {
        // The network check comes before the id check, so offline with an empty id shows only the
        // network message and the screen stays open.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        if (TextUtils.isEmpty(courseId)) {
            XToast.makeText(this, "courseId为空").show();
            finish();
            return;
        }
        // The request is registered through addSubscription; a null course is ignored silently and
        // the texts keep their layout defaults.
        addSubscription(BusinessTool.getliveCourse(this, courseId)
                .subscribe(course -> {
                    if (course != null) {
                        setLiveCourse(course);
                    }
                }, e -> XToast.makeText(this, e.getMessage()).show()));
    }

    private void setLiveCourse(LiveCourse liveCourse) {
        this.liveCourse = liveCourse;
        // A null link becomes "" so the label line still shows; the value always starts at index
        // 6, right after the six-character label.
        SpannableString spanStr = new SpannableString("直播间链接：" + (liveCourse.getTalkerRoomLink() == null ? "" : liveCourse.getTalkerRoomLink()));
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span covers index 6 to the end; with an empty value, start equals end and
        // nothing is colored.
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_60)), 6, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUrl.setText(spanStr);
        SpannableString spanPwd = new SpannableString("直播间密码：" + (liveCourse.getTalkerRoomPwd() == null ? "" : liveCourse.getTalkerRoomPwd()));
        spanPwd.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanPwd.setSpan(new ForegroundColorSpan(getResources().getColor(com.obleren.R.color.xsl_black_alpha_60)), 6, spanPwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPwd.setText(spanPwd);

        // The tag is shown only when the tip object exists and its description is non-empty;
        // otherwise it is hidden.
        if (liveCourse.getTalkerRoomTip() != null && !TextUtils.isEmpty(liveCourse.getTalkerRoomTip().getDescription())) {
            tvTag.setText(liveCourse.getTalkerRoomTip().getDescription());
            // Color.parseColor throws for an unrecognised color string; catching it keeps the tip
            // text visible in the default colors, and if only the text color fails, the background
            // set just before it stays.
            try {
                tvTag.setBackgroundColor(Color.parseColor(liveCourse.getTalkerRoomTip().getBgColor()));
                tvTag.setTextColor(Color.parseColor(liveCourse.getTalkerRoomTip().getColor()));
            } catch (Exception ignore) {
            }
        } else {
            tvTag.setVisibility(View.GONE);
        }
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
    public void onClick(View v) {
        // Without a loaded course, any tap only reports to analytics and copies nothing.
        if (liveCourse == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (v.getId()) {
            case R.id.tv_url:
                // An empty link copies nothing and shows no toast, but the tap is still tracked
                // before returning.
                if (TextUtils.isEmpty(liveCourse.getTalkerRoomLink())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ClipData clipLink = ClipData.newPlainText("链接", liveCourse.getTalkerRoomLink());
                cmb.setPrimaryClip(clipLink);
                XToast.makeText(this, "链接复制成功").show();
                break;
            case R.id.tv_pwd:
                if (TextUtils.isEmpty(liveCourse.getTalkerRoomPwd())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ClipData clipPwd = ClipData.newPlainText("密码", liveCourse.getTalkerRoomPwd());
                cmb.setPrimaryClip(clipPwd);
                XToast.makeText(this, "密码复制成功").show();
                break;
            case R.id.btn_copy:
                // Copies the displayed text, labels included, as the link line, a newline, then
                // the password line; this works even when both values are empty.
                ClipData clip = ClipData.newPlainText("直播链接和密码", tvUrl.getText().toString() + "\n" + tvPwd.getText().toString());
                cmb.setPrimaryClip(clip);
                XToast.makeText(this, "复制成功").show();
                break;
            default:
                break;
        }
        // Paths that return early track their own click, so each tap is reported exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
