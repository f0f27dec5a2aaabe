/*
 * Runs a camera screen that takes a series of photos in one session, writes each photo to a file
 * as soon as it is shot, and on confirm records all of them as image attachments of a medical
 * record. A shutter press asks the surface view for a picture, and onCameraCaptured restarts the
 * preview and hands the bytes to SavePictureTask, which writes the file and appends its path and
 * OCR flag to two parallel lists. The save button, or OK in the limit dialog, calls save(), which
 * picks the record and event ids from the launch source before SaveCameraImageTask stores every
 * file and then returns a result or opens the record detail screen. The isSavingImage flag blocks
 * new shots and saving while a photo is being written, and an orientation listener tracks device
 * rotation to choose the picture's rotation and to animate the buttons.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.views.DossierSurfaceView;
import com.obleren.xDesign.customview.MyDrawRectView;

import java.util.ArrayList;
import java.util.List;

/**
 * 连续拍摄界面，支持连续拍摄指定数量的照片
 *
 */
public class ContinuousCaptureActivity extends BaseActivity implements DossierSurfaceView.OnCameraStatusListener {

    /**
     * Flash modes passed to surfaceView.setFlashStatus; flashStatus steps through them in the
     * order 0, 1, 2 and back to 0.
     */
    private static final int FLASH_OFF = 0;
    private static final int FLASH_AUTO = 1;
    private static final int FLASH_ON = 2;
    /**
     * Compared with the "source" intent extra to decide how save() picks ids and where the screen
     * goes after the database work.
     */
    private static final String CAPTURE_EVENT_SOURCE_LIST = "病历列表";
    public static final String CAPTURE_EVENT_SOURCE_ATTACHMENT = "附件";
    public static final String CAPTURE_EVENT_INDEX_CAMERA = "拍照建病历";
    public static final String KEY_CAPTURE_EVENT_SOURCE = "source";
    /**
     * Static, so these hold the last values set by any instance; save() writes uid and event_uid
     * and SaveCameraImageTask reads them.
     */
    private static String event_uid = "";
    private static String uid = "";
    private static String flag;
    private Context context;
    /**
     * Orientation code from 1 to 4 written by OrientationListener; it stays 0 until the first
     * usable sensor reading.
     */
    private int rotation;
    private int captureRotation;
    /**
     * Default limit, replaced by the "limit" intent extra when that extra is present.
     */
    private int maxPicturesCount = 20;
    private int flashStatus;
    private MedicalRecordRepositories helper;
    private String source;
    /**
     * Set on a shutter press and cleared in SavePictureTask.onPostExecute, so only one photo is in
     * flight at a time and save() never runs while a file is still being written.
     */
    private boolean isSavingImage;
    /**
     * Copied into savedImagesOCRStatus for each photo; nothing in this class changes it from 0.
     */
    private int ocrSwitchStatus = 0;

    private OrientationListener orientationListener;

    /**
     * Index i in both lists refers to the same photo; SavePictureTask appends to both together and
     * SaveCameraImageTask reads them by the same index.
     */
    private List<String> savedImages = new ArrayList<>();
    private List<Integer> savedImagesOCRStatus = new ArrayList<>();
    @BindView(R.id.cancel_parent)
    TextView cancelButton;
    @BindView(R.id.camera_btn)
    Button cameraButton;
    @BindView(R.id.quit)
    TextView saveButton;
    @BindView(R.id.mSurfaceView)
    DossierSurfaceView surfaceView;
    @BindView(R.id.ll_groupmanage_index)
    LinearLayout focusView;
    @BindView(R.id.flash_status)
    Button flashButton;
    @BindView(R.id.affix_camera_rl)
    RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affix_camera);
        ButterKnife.bind(this);
        this.context = this;
        initData();
        initListeners();
    }

    private void initData() {
        helper = MedicalRecordRepositories.getInstance();
        flag = getIntent().getStringExtra("flag");
        source = getIntent().getStringExtra(KEY_CAPTURE_EVENT_SOURCE);
        // With a limit of 5, the sixth shutter press shows the warning dialog instead of taking a
        // picture.
        maxPicturesCount = getIntent().getIntExtra("limit", maxPicturesCount);
        surfaceView.setFlashStatus(FLASH_OFF);
        orientationListener = new OrientationListener(this);
    }

    private void initListeners() {
        surfaceView.setOnCameraStatusListener(this);
        cameraButton.setOnClickListener(v -> {
            if (isSavingImage) {
                return;
            }
            // Snapshot of the orientation at press time, so a rotation arriving while the picture
            // is taken does not change the degree chosen below.
            captureRotation = rotation;
            if (savedImages.size() < maxPicturesCount) {
                isSavingImage = true;
                // Maps the orientation code to degrees: 1 gives 90, 2 gives 0, 3 gives 270, 4
                // gives 180, and code 0 (no reading yet) keeps the default of 90.
                int rotateDegree = 90;
                switch (captureRotation) {
                    case 1:
                        rotateDegree = 90;
                        break;
                    case 2:
                        rotateDegree = 0;
                        break;
                    case 3:
                        rotateDegree = 270;
                        break;
                    case 4:
                        rotateDegree = 180;
                        break;
                }

                surfaceView.takePicture(rotateDegree);
            } else {
                showWarning();
            }
        });

        // Ignored while a photo is being written, so the file still being saved is not left out of
        // the batch.
        saveButton.setOnClickListener(v -> {
                    if (!isSavingImage) {
                        save();
                    }
                }
        );

        cancelButton.setOnClickListener(v -> goBack());

        // Only ACTION_DOWN inside a vertical band starts a focus: a rectangle view is drawn at the
        // touch point and autofocus runs, and onAutoFocus later removes the rectangle. Returning
        // true consumes every touch event.
        focusView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int topMenuHeight = (int) getResources().getDimension(R.dimen.browse_musicpp_h);
                int topMIN = topMenuHeight;
                int topMenuMarginleft = (int) getResources().getDimension(R.dimen.remind_nav_default_marginLeft);
                // The second comma-separated field of this string is parsed as a float and, minus
                // the margin, becomes the lower limit of the band for the touch's y.
                String mScreenParams = SystemUtils.getDisplayMetrics(context);
                String[] StrArray = mScreenParams.split(",");
                float topMAX = Float.parseFloat(StrArray[1]) - topMenuMarginleft;
                if (event.getY() > topMIN && event.getY() < topMAX) {
                    MyDrawRectView localMyDrawRectView = new MyDrawRectView(context, event.getX(), event.getY());
                    focusView.addView(localMyDrawRectView);
                    surfaceView.autoFocus();
                }

            }
            return true;
        });

        // Cycles off, auto, on, back to off, updating the icon and the camera together; the
        // counter then advances modulo 3, so from 2 it becomes (2 + 1) % 3 = 0.
        flashButton.setOnClickListener(v -> {
            if (flashStatus == FLASH_OFF) {
                flashButton.setBackgroundResource(R.drawable.flash_btn_on);
                surfaceView.setFlashStatus(FLASH_AUTO);
            } else if (flashStatus == FLASH_AUTO) {
                flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                surfaceView.setFlashStatus(FLASH_ON);
            } else if (flashStatus == FLASH_ON) {
                flashButton.setBackgroundResource(R.drawable.flash_btn_off);
                surfaceView.setFlashStatus(FLASH_OFF);
            }
            flashStatus = (flashStatus + 1) % 3;
        });
        orientationListener = new OrientationListener(this);
    }

    /**
     * Dialog showing the photo limit; OK saves the batch, and Cancel does nothing, leaving the
     * photos in place so the user can still save or give up.
     */
    private void showWarning() {
        DialogUtil.showCommonDialog(
                context,
                String.format(getString(R.string.max_photo_num), maxPicturesCount),
                getString(R.string.take_more_photo),
                getString(R.string.common_cancel),
                getString(R.string.common_save), new CommonDialogCallback() {

                    @Override
                    public void onOKButtonClick() {
                        save();

                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
    }

    // 保存拍摄的照片
    private void save() {
        // With nothing shot, nothing is stored and the screen stays open.
        if (savedImages.isEmpty()) {
            return;
        }
        // The list source keeps the record uid from the intent but starts a new event; the
        // camera-index source creates both ids; every other source, including null and the
        // attachment source, takes both ids from the intent.
        if (CAPTURE_EVENT_SOURCE_LIST.equals(source)) {
            uid = getIntent().getStringExtra("uid");
            event_uid = SystemUtils.generateUUID();
        } else if (CAPTURE_EVENT_INDEX_CAMERA.equals(source)) {
            uid = SystemUtils.generateUUID();
            event_uid = SystemUtils.generateUUID();
        } else {
            uid = getIntent().getStringExtra("uid");
            event_uid = getIntent().getStringExtra("event_uid");
        }
        SaveCameraImageTask saveCameraImageTask = new SaveCameraImageTask();
        saveCameraImageTask.execute();
    }

    @Override
    public void onCameraCaptured(byte[] data) {
        // The preview is restarted before the file is written so shooting can resume at once,
        // while isSavingImage keeps the shutter blocked until SavePictureTask finishes.
        surfaceView.startRecapturePreview();
        new SavePictureTask().execute(data);
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Clears every focus rectangle added by the touch handler, whether or not focusing
        // succeeded.
        focusView.removeAllViews();
    }

    @Override
    public void onConnectCameraFailed() {
        // If the camera cannot be opened, a toast is shown and the screen closes with no result
        // set.
        ToastWrapper.faile(com.drarorel.dossier.R.string.init_camera_fail);
        finish();
    }

    // 按返回键会执行
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation as the cancel button; other keys return false
        // and are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return false;
    }

    private void goBack() {
        // With no photos the screen cancels straight away; otherwise the user must confirm giving
        // up, and confirming finishes with RESULT_CANCELED.
        if (savedImages.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            DialogUtil.showCommonDialog(
                    context,
                    "",
                    getString(R.string.give_up_photo),
                    getString(R.string.common_cancel),
                    XSLApplicationLike.getInstance().getString(
                            R.string.common_give_up), new CommonDialogCallback() {

                        @Override
                        public void onOKButtonClick() {

                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Turns sensor degrees into the outer class's rotation code with dead zones between the bands,
     * so a device held near a band edge keeps its current code instead of flipping.
     */
    private class OrientationListener extends OrientationEventListener {
        final int ROTATION_O = 1;
        final int ROTATION_90 = 2;
        final int ROTATION_180 = 3;
        final int ROTATION_270 = 4;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            int anim = -1;
            // The band checks run when the reading is between 35 and 325 or the code is already 1.
            // The band 145 to 215 gives 3, 55 to 125 gives 4, and 235 to 305 gives 2, while
            // readings between bands keep the current code. For example, 100 degrees with code 1
            // gives 4 and the anti_clockwise animation, and moving on to 130 keeps 4.
            if ((orientation >= 35 && orientation <= 325)
                    || (rotation == ROTATION_O)) {
                if ((orientation > 145 && orientation < 215)
                        && (rotation != ROTATION_180)) { // 180°
                    if (rotation == ROTATION_90) {
                        anim = R.anim.clockwise_reverse;
                    } else if (rotation == ROTATION_270) {
                        anim = R.anim.anti_clockwise_reverse;
                    }
                    rotation = ROTATION_180;
                } else if ((orientation > 55 && orientation < 125)
                        && (rotation != ROTATION_270)) { // 90°
                    rotation = ROTATION_270;
                    anim = R.anim.anti_clockwise;
                } else if ((orientation > 235 && orientation < 305)
                        && (rotation != ROTATION_90)) { // 270°
                    rotation = ROTATION_90;
                    anim = R.anim.clockwise;
                }
            } else {
                if (rotation == ROTATION_90) {
                    anim = R.anim.clockwise_reverse;
                } else if (rotation == ROTATION_270) {
                    anim = R.anim.anti_clockwise_reverse;
                }
                rotation = ROTATION_O;
            }
            startAnim(anim);
        }

        /**
         * A value of -1 means no animation; otherwise each of the four controls gets its own
         * Animation loaded from the same resource.
         */
        private void startAnim(int anim) {
            if (anim < 0)
                return;
            cameraButton.startAnimation(AnimationUtils.loadAnimation(
                    ContinuousCaptureActivity.this, anim));
            cancelButton.startAnimation(AnimationUtils.loadAnimation(
                    ContinuousCaptureActivity.this, anim));
            saveButton.startAnimation(AnimationUtils.loadAnimation(
                    ContinuousCaptureActivity.this, anim));
            flashButton.startAnimation(AnimationUtils.loadAnimation(
                    ContinuousCaptureActivity.this, anim));
        }
    }

    @Override
    protected void onStart() {
        // Orientation tracking runs only while the screen is started and is turned off again in
        // onStop.
        orientationListener.enable();
        super.onStart();
    }

    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    public class SavePictureTask extends AsyncTask<byte[] /* Params */, Void /* Progress */, String /* Result */> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(ContinuousCaptureActivity.this, StringUtils.EMPTY_STRING,
                    getString(R.string.camera_image_saving));
        }

        @Override
        protected String doInBackground(byte[]... params) {
            // On any exception the name becomes null, so onPostExecute reports the failure and
            // unblocks the shutter.
            String fileName = ImageUtil.getImageFileName();
            try {
                ImageUtil.saveByteArrayToFile(fileName, params[0]);
                // Clears the params slot that held the image bytes once they are on disk.
                params[0] = null;
                // The path and its OCR flag are added only after a successful write, keeping the
                // two lists the same length.
                savedImages.add(fileName);
                savedImagesOCRStatus.add(ocrSwitchStatus);
            } catch (Exception e) {
                ToastWrapper.faile(R.string.add_file_failed);
                fileName = null;
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String filePath) {
            ProgressDialogWrapper.dismissLoading();
            if (StringUtils.isBlank(filePath)) {
                isSavingImage = false;
                ToastWrapper.faile(R.string.add_file_failed);
                return;
            }

            if (saveButton != null) {
                // Shows the running count, for example "确定(3)" after the third photo.
                saveButton.setText("确定(" + savedImages.size() + ")");
            }
            isSavingImage = false;
            // The album copy depends on a user preference and is queued only for files that were
            // written successfully.
            if (AppUseStateShareService.getInstance().getSavePhotoAlbum()) {
                ImageUtil.enqueueCopyToAlbumTask(filePath);
            }
        }
    }

    /**
     * 将拍摄的图片(已保存)插入数据库
     */
    public class SaveCameraImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(ContinuousCaptureActivity.this, StringUtils.EMPTY_STRING,
                    getString(R.string.camera_image_processing));
        }

        @Override
        protected String doInBackground(String... params) {

            // Paths that are null or no longer exist are skipped. Each remaining photo gets a 180
            // by 180 thumbnail named "c_" plus its file name in the record directory and one
            // attachment row. The timeline update after the loop runs once per batch, even if
            // every file was skipped.
            for (int i = 0; i < savedImages.size(); i++) {
                String filePath = savedImages.get(i);
                if (filePath == null || FileUtils.notExists(filePath)) {
                    continue;
                }

                String fileName = FileUtils.getFileName(filePath);

                //生成简约大小的图片
                String thumbname = IOUtils.getExternalDirForRecord() + "/c_" + fileName;
                ImageUtil.generateThumbnail(thumbname,
                        filePath,
                        180,
                        180);

                // 插入数据库
                MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();

                affix.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
                affix.setMedicalrecorduid(uid);
                affix.setUid(SystemUtils.generateUUID());
                affix.setFilepath(ImageUtil.localToServerRename(filePath));
                affix.setFilesize(FileUtils.getFileSize(filePath) + "");
                affix.setFiletype("image");
                affix.setEditstatus("12");
                // Uses the per-photo flag when the list has an entry for this index, and falls
                // back to the current field value otherwise.
                int ocrType = ocrSwitchStatus;
                if (savedImagesOCRStatus.size() > i) {
                    ocrType = savedImagesOCRStatus.get(i);
                }
                affix.setOcrType(ocrType);
                helper.saveAttachmentInfo(affix, event_uid);

            }
            // 更新Chart_timeline表
            helper.updateChart_Timeline(event_uid, uid, flag);
            return "";

        }

        @Override
        protected void onPostExecute(String result) {
            // A null source or any unlisted source returns uid and event_uid to the caller as
            // RESULT_OK. The list and camera-index sources instead open the record detail screen,
            // and the camera-index source also passes create_action.
            if (source == null) {
                Intent intent2 = new Intent();
                intent2.putExtra("uid", uid);
                intent2.putExtra("event_uid", event_uid);
                setResult(RESULT_OK, intent2);

            } else if (source.equals(CAPTURE_EVENT_SOURCE_LIST)) {

                Intent intent2 = new Intent();
                intent2.setClass(context,
                        MedicalRecordDetailActivity.class);
                intent2.putExtra("setDefaultTag",
                        getIntent().getStringArrayExtra("setDefaultTag"));
                intent2.putExtra("uid", uid);
                context.startActivity(intent2);

            } else if (CAPTURE_EVENT_INDEX_CAMERA.equals(source)) {

                Intent intent2 = new Intent();
                intent2.setClass(context,
                        MedicalRecordDetailActivity.class);
                intent2.putExtra("uid", uid);
                intent2.putExtra("setDefaultTag",
                        getIntent().getStringArrayExtra("setDefaultTag"));
                intent2.putExtra("create_action", CAPTURE_EVENT_INDEX_CAMERA);
                context.startActivity(intent2);

            } else {

                Intent intent2 = new Intent();
                intent2.putExtra("uid", uid);
                intent2.putExtra("event_uid", event_uid);
                setResult(RESULT_OK, intent2);

            }
            // The lists are emptied before the screen closes, whichever branch ran.
            savedImages.clear();
            savedImagesOCRStatus.clear();
            ProgressDialogWrapper.dismissLoading();
            finish();
        }
    }
}
