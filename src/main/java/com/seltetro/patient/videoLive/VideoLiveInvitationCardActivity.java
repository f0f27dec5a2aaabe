/*
 * Shows a shareable card for one live course and saves it to storage as an image. onCreate reads
 * the course id, sets up the top bar and save button, then requests the card data; setData fills
 * in the speaker, title, start time, optional description and a QR code built from the course's QR
 * url. Tapping save goes through the storage permission check first. Only when permission is
 * granted does save() render the card layout to a bitmap on the UI thread and store it on a worker
 * thread, and updateUi reports the result back on the UI thread, closing the screen on success.
 */
package com.seltetro.patient.videoLive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.LiveCourse;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.QRCodeUtil.QRCodeUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.permission.XPermissionUtils;

public class VideoLiveInvitationCardActivity extends BaseActivity {

    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;
    @BindView(R.id.sl_card_view)
    ScrollView sCardView;
    @BindView(R.id.ll_card_view)
    LinearLayout cardView;
    @BindView(R.id.card_speakerImage)
    ImageView speakerImage;
    @BindView(R.id.card_speaker_name)
    TextView speakerName;
    @BindView(R.id.card_speaker_hospital)
    TextView speakerHospital;
    @BindView(R.id.card_speaker_position)
    TextView speakerPosition;
    @BindView(R.id.card_title)
    TextView cardTitle;
    @BindView(R.id.card_startTime)
    TextView cardStartTime;
    @BindView(R.id.card_rl_desc)
    RelativeLayout cardDescView;
    @BindView(R.id.card_desc)
    TextView cardDesc;
    @BindView(R.id.card_QRCode)
    ImageView cardQRCode;
    @BindView(R.id.card_save)
    TextView cardSave;
    @BindView(R.id.img_logo)
    ImageView imgLogo;

    /**
     * Read from the "KEY_COURSE_ID" extra in onCreate and passed to the card request without a
     * null or empty check, so a launch without that extra still sends a request.
     */
    private String courseId;

    /**
     * The extra key written here must match the one onCreate reads; launching the activity any
     * other way leaves courseId null.
     */
    public static void start(Context context, String courseId) {
        Intent intent = new Intent(context, VideoLiveInvitationCardActivity.class);
        intent.putExtra("KEY_COURSE_ID", courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live_invitation_card);
        courseId = getIntent().getStringExtra("KEY_COURSE_ID");

        initTopBar();
        initView();
        // Runs after the view setup, so the data arrives into views whose click handling and title
        // are already configured.
        getData();
    }

    private void initView() {

        // Gives the save button a gradient built from the default color set, with 0 as the second
        // argument.
        cardSave.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getDefaultColors(null),0));
        cardSave.setOnClickListener(v -> {
            // save() runs only from onGranted; a denial leaves the screen as it was and shows no
            // message.
            XPermissionUtils.checkAndRequestStoragePermission(VideoLiveInvitationCardActivity.this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    save();
                }

                @Override
                public void onDenied() {
                }
            });
            // The click is tracked as soon as the permission request is started, whatever the user
            // later answers.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTopBar() {
        titleBar.setTitle("邀请函");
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

    private void getData() {
        // A success passes the LiveCourse to setData; a failure shows the throwable's message as a
        // toast and leaves the card empty.
        BusinessTool.getLiveInviteCard(this, courseId)
                .subscribe(this::setData
                        , e -> XToast.makeText(this, e.getMessage()).show());
    }

    private void setData(LiveCourse course) {
        // The banner is loaded only when its url is non-empty; otherwise imgLogo keeps whatever
        // the layout gives it.
        if (!TextUtils.isEmpty(course.getBanner())) {
            XSLGlideUrls.loadImage(this,course.getBanner()).into(imgLogo);
        }
        XSLGlideUrls.loadImage(this,course.getSpeakerImage()).into(speakerImage);
        speakerName.setText(course.getSpeakerInfo().getUserName());
        speakerHospital.setText(course.getSpeakerInfo().getUserHospital());
        // Joins role and department with a bare bar, so role "Chief" and department "Surgery" show
        // as "Chief|Surgery"; getSpeakerInfo() is dereferenced four times and is assumed non-null.
        speakerPosition.setText(course.getSpeakerInfo().getUserRole() + "|" + course.getSpeakerInfo().getUserDepartment());
        cardTitle.setText(course.getTitle());
        // The course start time is treated as UTC and shown in local time as year-month-day and
        // 24-hour hours:minutes.
        cardStartTime.setText(TimeUtil.utc2Local(course.getStartTime(),"yyyy-MM-dd HH:mm"));

        // The whole description block is hidden when the description is null or empty, not just
        // its text.
        if (!TextUtils.isEmpty(course.getDescription())) {
            cardDesc.setText(course.getDescription());
            cardDescView.setVisibility(View.VISIBLE);
        } else {
            cardDescView.setVisibility(View.GONE);
        }

        // The QR side is 124 dp converted to pixels, for example 372 px on a screen with density
        // 3.0.
        cardQRCode.setImageBitmap(QRCodeUtil.createQRCodeBitmap(course.getQrcodeUrl(), ScreenUtil.dip2px(this,124f)));

    }

    /**
     * Shows a progress dialog, captures the card on the calling thread, then stores the bitmap on
     * a new thread; the outcome arrives through the SaveImgCallBack.
     */
    final void save() {
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING,
                getResources().getString(R.string.saving));
        // The drawing cache is switched on before the capture and switched off again at the end of
        // the worker thread's run.
        cardView.setDrawingCacheEnabled(true);
        // The bitmap is made here, before the thread starts, so the worker thread handles only the
        // bitmap and never reads the view.
        Bitmap cardBitmap = ImageUtil.createViewToBitmap(cardView);
        new Thread(() -> {
            ImageUtil.saveImageUp29(VideoLiveInvitationCardActivity.this,
                    cardBitmap,
                    new ImageUtil.SaveImgCallBack() {
                        @Override
                        public void success() {
                            updateUi(true);
                        }

                        @Override
                        public void fail() {
                            updateUi(false);
                        }
                    });
            // Switching the cache off is posted back to the view's thread because view state may
            // only change there; it runs after saveImageUp29 returns.
            cardView.post(() -> cardView.setDrawingCacheEnabled(false));
        }).start();
    }

    /**
     * May be called from the worker thread, so all dialog, toast and finish work is moved onto the
     * UI thread; both outcomes dismiss the loading dialog, and only success also closes the
     * screen.
     */
    final void updateUi(boolean isSuccess) {
        runOnUiThread(() -> {
            if(isSuccess){
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText("保存成功");
                finish();
            }else{
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText("保存失败");
            }
        });
    }

}
