/*
 * Shows a follow-up QR code card and lets the user share or save it as an image. Extras from the
 * launching intent fill a QR code request body and choose the card's header text. A group id shows
 * the group's name, description and avatar, a project id gives a project title with the signed-in
 * doctor's details, and with neither the card shows just the doctor. The code string is fetched
 * through the patient service and drawn locally as a bitmap. Saving and sharing capture the whole
 * card layout from its drawing cache, not just the code image.
 */
package com.welveza.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.usercenter.UserSystem;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.http.services.QRCodeRequestBody;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.share.ShareListener;
import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.QRCodeUtil.QRCodeUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.permission.XPermissionUtils;

public class FollowupQrCodeActivity extends BaseActivity {

  /**
   * Intent extra keys, read in onCreate and initGroupData and written by the detailed go overload.
   */
  public static final String PROJECT_ID = "projectId";
  public static final String GROUP_ID = "groupId";
  public static final String PATIENT_ID = "patientId";
  public static final String PROJECT_NAME = "projectName";
  public static final String THEME_COLOR = "themeColor";
  public static final String QR_NAME = "name";
  public static final String QR_DESCRIPTION = "description";
  public static final String QR_AVATAR = "avatar";

  private View wechat_layout;
  private View phone_layout;
  private View code_layout;
  private ImageView card_title;

  /**
   * Built in the constructor so onCreate can fill it from extras before bindView, initData and
   * loadQrCode read it.
   */
  private QRCodeRequestBody qrCodeRequestBody;

  private TextView tv_project_name;
  private TextView tv_name;
  private TextView tv_title;
  private TextView tv_hospital;
  private ImageView img_avatar;
  private ImageView img_qrcode;
  private TextView tv_tips;

  private View title_bar_icon;
  private TextView title_bar_text;

  /**
   * Gradient colours from the intent; null or empty keeps the layout's default styling.
   */
  private int[] themeColor;

  public FollowupQrCodeActivity() {
    qrCodeRequestBody = new QRCodeRequestBody();
  }

  /**
   * Starts with no extras, so onCreate leaves both ids unset and initData falls through to the
   * doctor's own card.
   */
  public static void go(Context context) {
    context.startActivity(new Intent(context, FollowupQrCodeActivity.class));
  }

  public static void go(Context context, String projectId, int groupId, int patientId,
                        String projectName, int[] themeColor, String name, String description, String avatar) {
    Intent intent = new Intent(context, FollowupQrCodeActivity.class);
    intent.putExtra(PROJECT_ID, projectId);
    intent.putExtra(GROUP_ID, groupId);
    intent.putExtra(PATIENT_ID, patientId);
    intent.putExtra(PROJECT_NAME, projectName);
    intent.putExtra(THEME_COLOR, themeColor);
    intent.putExtra(QR_NAME, name);
    intent.putExtra(QR_DESCRIPTION, description);
    intent.putExtra(QR_AVATAR, avatar);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fu_activity_followup_qr_code);
    setStatusBar(0xFFF5F5F5);

    Intent intent = getIntent();
    qrCodeRequestBody.setProjectId(intent.getStringExtra(PROJECT_ID));
    // A missing extra reads as 0, and 0 is treated as "no id" below, so an id of 0 can never be
    // sent.
    int groupId = getIntent().getIntExtra(GROUP_ID, 0);
    int patientId = getIntent().getIntExtra(PATIENT_ID, 0);

    // Left unset rather than set to 0, so getGroupId stays null and initData can tell a group card
    // from a project or doctor card.
    if (groupId != 0) {
      qrCodeRequestBody.setGroupId(groupId);
    }
    if (patientId != 0) {
      qrCodeRequestBody.setPatientId(patientId);
    }

    themeColor = intent.getIntArrayExtra(THEME_COLOR);

    // Views must be bound before initData and the theming below write to them, and initData reads
    // the ids set just above.
    bindView();
    initData();
    loadQrCode();
    if (themeColor != null && themeColor.length > 0) {
      card_title.setBackground(XSLDrawableUtils.getXSLGradientDrawable(themeColor, 0));
      // The code image gets a white fill with a theme-coloured edge, using corner and stroke sizes
      // converted from dp to pixels.
      img_qrcode.setBackground(
          XSLDrawableUtils.getXSLGradientDrawable(themeColor, new int[]{Color.WHITE, Color.WHITE}, ScreenUtil.dip2px(this, 24f), ScreenUtil.dip2px(this, 3f))
      );
      img_avatar.setBackground(
          XSLDrawableUtils.getXSLGradientDrawable(new int[]{Color.WHITE, Color.WHITE}, ColorUtils.getTransparentColors(themeColor, 55), 300, ScreenUtil.dip2px(this, 5f))
      );
      // The tip text takes the last theme colour, e.g. {start, end} gives end.
      tv_tips.setTextColor(themeColor[themeColor.length - 1]);
    }

    // A blank or missing name keeps whatever text the layout already holds.
    String projectName = intent.getStringExtra(PROJECT_NAME);
    if (!TextUtils.isEmpty(projectName)) {
      tv_project_name.setText(projectName);
    }
  }

  /**
   * The response passes through HttpResponseListOperator before showQrCode, and any error goes to
   * the empty handler, so a failed request leaves the code image unchanged.
   */
  private void loadQrCode() {
    HttpClient.getPatientService().getQrCodeUrl(qrCodeRequestBody)
        .compose(RxUtils.applyComputationSchedulers())
        .lift(new HttpResponseListOperator<>())
        .subscribe(this::showQrCode, EmptyErrorHandler.getEmptyErrorHandler());
  }

  private void showQrCode(String url) {
    // A blank result is ignored, so the image never shows a code for empty content.
    if (StringUtils.isBlank(url)) {
      return;
    }
    // The code is drawn locally from the returned string at 136 dp square, not downloaded as an
    // image.
    img_qrcode.setImageBitmap(QRCodeUtil.createQRCodeBitmap(url, ScreenUtil.dip2px(this, 136f), 1));
  }

  private void initData() {
    // Group wins over project: with both ids set, the card shows group data. With neither, it
    // falls back to the doctor.
    if (qrCodeRequestBody.getGroupId() != null) {
      initGroupData();
    } else if (!TextUtils.isEmpty(qrCodeRequestBody.getProjectId())) {
      initProjectData();
    } else {
      initDoctorData();
    }
  }

  private void initDoctorData() {
    tv_name.setText(UserSystemUtil.getFullName());
    tv_title.setText(UserSystemUtil.getUserTitle());
    tv_hospital.setText(UserSystemUtil.getUserSubTitle());
    ImageUtil.loadImage(this, UserSystem.getAvatar(this), new RequestOptions()
        .transform(new CircleCrop())
        .placeholder(R.drawable.xsl_doctor_default))
        .into(img_avatar);
  }

  private void initProjectData() {
    // Keeps the doctor's name, title and avatar but changes the header to a project-specific
    // title.
    title_bar_text.setText("项目随访二维码");
    initDoctorData();
  }

  /**
   * Fills the card from intent extras instead of the user profile and hides the subtitle line,
   * which has no group value.
   */
  private void initGroupData() {
    title_bar_text.setText("团队随访二维码");

    String name = getIntent().getStringExtra(QR_NAME);
    tv_name.setText(name);

    String description = getIntent().getStringExtra(QR_DESCRIPTION);
    tv_title.setText(description);

    String avatar = getIntent().getStringExtra(QR_AVATAR);
    // No placeholder here, unlike the doctor avatar, so the view shows nothing until the image
    // loads.
    ImageUtil.loadImage(this, avatar, new RequestOptions()
        .transform(new CircleCrop())).into(img_avatar);
    tv_hospital.setVisibility(View.GONE);
  }

  private void bindView() {
    title_bar_icon = findViewById(R.id.title_bar_icon);
    title_bar_text = (TextView) findViewById(R.id.title_bar_text);
    tv_project_name = (TextView) findViewById(R.id.tv_project_name);
    tv_name = (TextView) findViewById(R.id.tv_name);
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_hospital = (TextView) findViewById(R.id.tv_hospital);
    img_avatar = (ImageView) findViewById(R.id.img_avatar);
    img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
    tv_tips = (TextView) findViewById(R.id.tv_tips);
    wechat_layout = findViewById(R.id.wechat_layout);
    phone_layout = findViewById(R.id.phone_layout);
    code_layout = findViewById(R.id.code_layout);
    card_title = (ImageView) findViewById(R.id.card_title);
    //返回
    title_bar_icon.setOnClickListener(view -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
    //微信分享
    wechat_layout.setOnClickListener(view -> {
      // Enables the cache so getDrawingCache returns a bitmap of the whole card layout.
      code_layout.setDrawingCacheEnabled(true);
      Bitmap bitmap = code_layout.getDrawingCache();
      UMImage image = new UMImage(this, bitmap);
      // Builds a 100x140 thumbnail from the same capture for the share preview.
      UMImage thumb = new UMImage(this, Bitmap.createScaledBitmap(bitmap, 100, 140, true));
      image.setThumb(thumb);
      ShareUtils.doUmengWeiXinShare(this, image, new ShareListener());
      // The cache stays on for three seconds after the share call rather than being turned off at
      // once, so the captured bitmap is not released right away.
      code_layout.postDelayed(() -> code_layout.setDrawingCacheEnabled(false), 3 * 1000);
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
    //保存
    phone_layout.setOnClickListener(view -> {
      // Saving starts only once storage permission is granted. A denial does nothing, with no
      // message shown.
      XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
        @Override
        public void onGranted() {
          saveQrCode();
        }

        @Override
        public void onDenied() {
        }
      });
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  final void saveQrCode() {
    ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(R.string.saving));
    // The capture copies the view bitmap on the main thread, so a share's cache release can't
    // touch it, and the save runs off it, with the progress dialog shown first. Each callback goes
    // through updateUi.
    boolean wasCacheEnabled = code_layout.isDrawingCacheEnabled();
    code_layout.setDrawingCacheEnabled(true);
    Bitmap cache = code_layout.getDrawingCache();
    Bitmap bitmap = cache == null ? null : cache.copy(cache.getConfig(), false);
    // Restores the cache state found before the capture, so a share's pending release can still
    // turn it off on schedule.
    if (!wasCacheEnabled) {
      code_layout.setDrawingCacheEnabled(false);
    }
    new Thread(() -> {
      ImageUtil.saveImageUp29(this, bitmap, new ImageUtil.SaveImgCallBack() {
        @Override
        public void success() {
          updateUi(true);
        }

        @Override
        public void fail() {
          updateUi(false);
        }
      });
    }).start();
  }

  /**
   * Save callbacks run on the worker thread, so the dialog and toast are posted to the main
   * thread. Either result dismisses the loading dialog first.
   */
  final void updateUi(boolean isSuccess) {
    runOnUiThread(() -> {
      if (isSuccess) {
        ProgressDialogWrapper.dismissLoading();
        ToastWrapper.success(R.string.save_success);
      } else {
        ProgressDialogWrapper.dismissLoading();
        ToastWrapper.faile(R.string.save_fail);
      }
    });
  }
}
