/*
 * Lets the user rotate and draw on one attachment image, then saves the result back into the
 * medical record data. onCreate reads the intent extras and screen size and records the editing
 * view's laid-out size. onResume then loads the image in the background, shrinks it to that size
 * when it is larger, and hands it to ImageCompileView. Each rotation starts again from the loaded
 * bitmap using a quarter-turn counter, while drawing and undo are handled by ImageCompileView.
 * Saving writes the edited bitmap, a thumbnail and optionally an album copy; SaveImageTask then
 * updates or replaces the MedicalRecord_Affix row and its Event_Attach_R link off the main thread
 * and returns both attachment uids as the activity result.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.EditImage.ImageCompileView;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.io.File;

public class EditImageActivity extends BaseActivity {
    /**
     * Intent extra keys: the first four are read in initData, while ORIGINAL_AFFIX_UID and
     * NEW_AFFIX_UID are written to the result intent.
     */
    public static final String IMAGE_PATH = "ImagePath";
    public static final String EVENT_UID = "EventUid";
    public static final String MEDICAL_RECORD_UID = "MedicalRecordUid";
    public static final String AFFIX_UID = "AffixUid";
    public static final String ORIGINAL_AFFIX_UID = "OriginalAffixUid";
    public static final String NEW_AFFIX_UID = "NewAffixUid";

    private Context context;
    private Bitmap imageResult;
    private ImageView revocationButton;
    private ImageView saveImageButton;
    private ImageView paintButton;
    private ImageView rotateImageButton;
    private ImageCompileView imageCompileView;

    /**
     * Screen width, and screen height minus 96 dp, set in initData; the rotate handler measures
     * the bitmap against them. Being static, they are shared by every instance of the class.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Laid-out size of imageCompileView, filled in by the one-shot layout listener in onCreate and
     * used by showBitmap as the limit for scaling the loaded image.
     */
    public static int width;
    public static int height;
    private ImageView cancelButton;

    private String imagePath;
    private String affixUid;
    private String medicalRecordUid;
    private String eventUid;

    /**
     * rotateBitmap holds the bitmap last shown and rotateFlag counts quarter turns modulo 4.
     * isRotate stays true once any rotation happened, even after a full turn, which forces
     * saveImage to write a new file. saving blocks repeated taps on save.
     */
    private Bitmap rotateBitmap;
    private int rotateFlag;
    private boolean isRotate;
    private boolean saving;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;
        setContentView(R.layout.edit_image_activity);
        initData();
        initView();
        initListener();
        imageCompileView = (ImageCompileView) findViewById(R.id.showImageCompileView);
        // The view has no size until the first layout pass, so its size is read in a layout
        // listener that removes itself after the first call.
        imageCompileView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageCompileView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = imageCompileView.getWidth();
                height = imageCompileView.getHeight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the bitmap from imagePath only until one has been loaded, so edits survive a
        // return to the screen.
        if (imageResult == null) {
            showBitmap();
        }
    }

    private void initData() {
        // A missing extra comes back null; affixUid is later the key for the database lookup in
        // SaveImageTask.
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        affixUid = getIntent().getStringExtra(AFFIX_UID);
        medicalRecordUid = getIntent().getStringExtra(MEDICAL_RECORD_UID);
        eventUid = getIntent().getStringExtra(EVENT_UID);
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.dip2px(context, 96);
    }

    private void initListener() {
        // Cancel and the back key share onCloseActivity, which asks before discarding edits.
        cancelButton.setOnClickListener(v -> {
            onCloseActivity();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        rotateImageButton.setOnClickListener(v -> {
            /*
             *Rotate the image
             */
            if (imageResult != null) {
                //Get the width and height of the bitmap
                int width = imageResult.getWidth();
                int height = imageResult.getHeight();
                //Calculate the proportion of the gap between the image and the view
                float widthproportion = width * 1f / screenHeight;
                // After a 90 or 270 degree turn the bitmap width lies along the screen height and
                // vice versa, hence the crossed ratios. Example with a 1080 by 1824 area: a 2000
                // by 1000 bitmap gives 2000/1824 ≈ 1.096 and 1000/1080 ≈ 0.926, so proportion is
                // 1.096.
                float heightproportion = height * 1f / screenWidth;
                float proportion = widthproportion > heightproportion ? widthproportion : heightproportion;
                //Set the Matrix
                Matrix matrix = new Matrix();
                isRotate = true;
                //Rotate and scale transformation
                if (proportion > 1.01) {
                    // The angle is (rotateFlag + 1) × 90 and is applied to imageResult, not to the
                    // previous result, so each tap yields an absolute angle from the loaded image;
                    // flag 3 gives 360, which is the loaded orientation again.
                    switch (rotateFlag) {
                        case 0:
                            matrix.postRotate(90, screenWidth / 2, screenHeight / 2);
                            matrix.postScale(1 / proportion, 1 / proportion);
                            break;
                        case 1:
                            matrix.postRotate(180, screenWidth / 2, screenHeight / 2);
                            break;
                        case 2:
                            matrix.postRotate(270, screenWidth / 2, screenHeight / 2);
                            matrix.postScale(1 / proportion, 1 / proportion);
                            break;
                        case 3:
                            matrix.postRotate(360, screenWidth / 2, screenHeight / 2);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (rotateFlag) {
                        case 0:
                            matrix.postRotate(90, screenWidth / 2, screenHeight / 2);
                            break;
                        case 1:
                            matrix.postRotate(180, screenWidth / 2, screenHeight / 2);
                            break;
                        case 2:
                            matrix.postRotate(270, screenWidth / 2, screenHeight / 2);
                            break;
                        case 3:
                            matrix.postRotate(360, screenWidth / 2, screenHeight / 2);
                            break;
                        default:
                            break;
                    }
                }
                // Built from imageResult each time and shown in place of the previous turn;
                // imageResult itself is never replaced here.
                rotateBitmap = Bitmap.createBitmap(imageResult, 0, 0, width, height, matrix, true);
                imageCompileView.setMindBitmap(rotateBitmap);
                // Advanced only after the bitmap is built, so the next tap turns a further
                // quarter; after four taps it wraps to 0.
                rotateFlag = (rotateFlag + 1) % 4;
                //Rotate paint brush
                imageCompileView.rotatePaintImage(proportion);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        revocationButton.setOnClickListener(v -> {
            imageCompileView.undo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        saveImageButton.setOnClickListener(v -> {
            // While a save is in progress, further taps only log the click. saving is cleared
            // again only when saveBitmap returns null, since every other save path ends by
            // finishing the activity.
            if(saving){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            saving = true;
            saveImage();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        paintButton.setOnClickListener(v -> {
            imageCompileView.setPen();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initView() {
        revocationButton = (ImageView) findViewById(R.id.revocation);
        saveImageButton = (ImageView) findViewById(R.id.saveImage);
        paintButton = (ImageView) findViewById(R.id.paintButton);
        rotateImageButton = (ImageView) findViewById(R.id.rotateImage);
        cancelButton = (ImageView) findViewById(R.id.edit_image_cancel_button);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it goes through the same unsaved-edit check as the cancel
        // button; with no edits reported by ImageCompileView the screen closes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onCloseActivity() {
        if (!imageCompileView.hasEdited()) {
            finish();
        } else {
            showWarning();
        }
    }

    private void showWarning() {
        // onOKButtonClick does nothing and leaves the user in the editor; only onCancelButtonClick
        // finishes without saving.
        DialogUtil.showCommonDialog(context, "", "放弃当前修改？", getString(R.string.common_give_up), "继续修改", new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
            }

            @Override
            public void onCancelButtonClick() {
                finish();
            }
        });
    }

    // 编辑时，如果图片经过旋转，则一定要存新的图片；
    // 如果图片没有经过旋转，没有经过手写编辑；则无需进行保存操作；目前是完全针对图片进行的保存
    private void saveImage() {
        // With no rotation and no drawing, the stored file is already current, so the screen
        // closes with a success toast. No result is set, so the caller receives RESULT_CANCELED.
        if (!isRotate && !imageCompileView.hasEdited()) {
            ToastWrapper.success(R.string.common_save_success);
            finish();
            return;
        }

        Bitmap bitmap = imageCompileView.saveBitmap();
        // A null bitmap counts as failure, and the flag is reset so the user can try again.
        if (bitmap == null) {
            saving = false;
            ToastWrapper.faile(R.string.common_save_fail);
            return;
        }
        // The image file, its 180 by 180 thumbnail and the album copy, made only when the stored
        // preference allows it, are all written on the main thread before the database work
        // starts, so the file exists when SaveImageTask records its path.
        String imageFileName = ImageUtil.getImageFileName();

        ImageUtil.saveBitmap(imageFileName, bitmap);

        String thumbnailPath = StringUtils.getThumbnailImagePath(imageFileName);
        ImageUtil.generateThumbnail(thumbnailPath, imageFileName, 180, 180);

        if (AppUseStateShareService.getInstance().getSavePhotoAlbum()) {
            ImageUtil.addBitmapToAlbum(context, imageFileName);
        }
        new SaveImageTask(imageFileName).execute();
    }

    /**
     * Runs the database changes for one save. Its intent field collects NEW_AFFIX_UID in the
     * background and ORIGINAL_AFFIX_UID afterwards, then becomes the activity result. The params
     * are not read; the path comes from the constructor.
     */
    class SaveImageTask extends AsyncTask<String, Void, String> {
        String newImagePath;

        Intent intent = new Intent();

        SaveImageTask(String newImagePath) {
            this.newImagePath = newImagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(EditImageActivity.this, getString(R.string.common_saving));
        }

        @Override
        protected String doInBackground(String... params) {
            MedicalRecord_Affix medicalRecordAffix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
            // A record that is not found returns null, which onPostExecute treats as failure,
            // showing a toast and closing.
            if (medicalRecordAffix == null) {
                return null;
            }
            // Records for which needToUpload is true are edited in place and keep their uid.
            // Otherwise the edit is stored as a new record with a fresh uid, and the old one is
            // kept as a deleted row.
            if (medicalRecordAffix.needToUpload()) {
                medicalRecordAffix.setFilepath(newImagePath);
                medicalRecordAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
                MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(medicalRecordAffix, affixUid);
                intent.putExtra(NEW_AFFIX_UID, affixUid);
            } else {
                // Order matters here: the row found by affixUid is rewritten with the new data and
                // uid first. Only then is the original, still holding affixUid, inserted again as
                // a deleted row.
                MedicalRecord_Affix newMedicalRecordAffix = changeOriginalAffix2NewAffix(medicalRecordAffix, newImagePath);
                //更新原图附件为新的附件
                MedicalRecord_AffixDao.getInstance().fullUpdateAffix(newMedicalRecordAffix, affixUid);
                //标记原始图片为删除状态，一会儿会重新插入到数据库中，状态是已删除，正好满足上传时的删除接口；
                setOriginalAffixDeleted(medicalRecordAffix);
                //将原始图片重新插入到数据库
                MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecordAffix);
                //标记掉原始图片在病历和临床关联表中的关联状态，关联状态是删除状态，方便上传逻辑能处理；
                Event_Attach_RDao.getInstance().delEARStatus(affixUid);

                // Links the new uid to the same medical record and event taken from the intent.
                insertNewEventAttachR(newMedicalRecordAffix);

                intent.putExtra(NEW_AFFIX_UID, newMedicalRecordAffix.getUid());
            }
            return newImagePath;
        }

        @Override
        protected void onPostExecute(String saveImagePath) {
            super.onPostExecute(saveImagePath);
            ProgressDialogWrapper.dismissLoading();
            // A null path, meaning the record was not found, is failure; both branches close the
            // screen.
            if (StringUtils.isBlank(saveImagePath)) {
                ToastWrapper.faile(R.string.common_save_fail);
                finish();
            } else {
                // The caller receives the edited uid and the uid to use from now on; the two are
                // equal when the record was updated in place.
                intent.putExtra(ORIGINAL_AFFIX_UID, affixUid);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    /**
     * 根据原图附件，创建一个新的附件；旧附件状态为被删除，新附件状态为新添加的；这样删除和添加都能有处理逻辑
     */
    private MedicalRecord_Affix changeOriginalAffix2NewAffix(MedicalRecord_Affix originalAffix, String newImagePath) {
        // 创建新的附件，并且将旧的附件的数据字段赋值给新的附件
        MedicalRecord_Affix newMedicalRecordAffix = copyAffix(originalAffix);
        //仅当原附件的originalUid为空时，才用原附件的Uid作为originalUid
        if (StringUtils.isBlank(originalAffix.getOriginalUid())) {
            // Keeps the uid of the first image in an edit chain: editing A gives B with
            // originalUid A, and editing B gives C, whose copied originalUid is already A, so it
            // stays A.
            newMedicalRecordAffix.setOriginalUid(originalAffix.getUid());
        }
        // 新的附件赋值新的本地路径；
        newMedicalRecordAffix.setFilepath(newImagePath);
        // These codes match what setOriginalAffixDeleted gives the old record except for status,
        // so both records carry editstatus 12 and uploadstatus 0.
        newMedicalRecordAffix.setStatus("1");
        newMedicalRecordAffix.setUploadstatus("0");
        newMedicalRecordAffix.setAttachmentuploadstatus("0");
        newMedicalRecordAffix.setEditstatus("12");
        //新的附件更新新的UUID；
        newMedicalRecordAffix.setUid(SystemUtils.generateUUID());
        return newMedicalRecordAffix;
    }

    /**
     * 插入一条病历和临床关联表中的关联项；这条关联项是编辑之后添加新的；
     */
    private void insertNewEventAttachR(MedicalRecord_Affix newMedicalRecordAffix) {
        // 将新生成的附件及其所关联的事件插入关联表，数据库事件；
        Event_Attach_R event_Attach_RUpdate = new Event_Attach_R();
        // The new link takes medicalRecordUid and eventUid from the intent, not from the affix
        // record.
        event_Attach_RUpdate.setMedicalrecorduid(medicalRecordUid);
        event_Attach_RUpdate.setEventuid(eventUid);
        event_Attach_RUpdate.setAttachuid(newMedicalRecordAffix.getUid());
        event_Attach_RUpdate.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_Attach_RUpdate);
    }

    /**
     * 将被编辑的旧图片删除；但是删除不会真实删除，而是设为被删除状态
     */
    private void setOriginalAffixDeleted(MedicalRecord_Affix affix) {
        affix.setStatus("0");//删除旧图片
        affix.setEditstatus("12");//删除也是需要上传的一种；
        affix.setUploadstatus("0");//删除的待上传状态；
    }

    /**
     * 拷贝原图附件数据到新的附件中
     */
    private MedicalRecord_Affix copyAffix(MedicalRecord_Affix oldMedicalRecordAffix) {
        MedicalRecord_Affix newMedicalRecordAffix = new MedicalRecord_Affix();
        newMedicalRecordAffix.setTimetag(oldMedicalRecordAffix.getTimetag());
        newMedicalRecordAffix.setAttachtype(oldMedicalRecordAffix.getAttachtype());
        newMedicalRecordAffix.setAttachtag(oldMedicalRecordAffix.getAttachtag());
        newMedicalRecordAffix.setFiledescription(oldMedicalRecordAffix.getFiledescription());
        newMedicalRecordAffix.setFilesize(oldMedicalRecordAffix.getFilesize());
        newMedicalRecordAffix.setFilenumorder(oldMedicalRecordAffix.getFilenumorder());
        newMedicalRecordAffix.setFilepath(oldMedicalRecordAffix.getFilepath());
        newMedicalRecordAffix.setFiletype(oldMedicalRecordAffix.getFiletype());
        newMedicalRecordAffix.setEditstatus(oldMedicalRecordAffix.getEditstatus());
        newMedicalRecordAffix.setResolutionsize(oldMedicalRecordAffix.getResolutionsize());
        newMedicalRecordAffix.setFiletitle(oldMedicalRecordAffix.getFiletitle());
        newMedicalRecordAffix.setTimelength(oldMedicalRecordAffix.getTimelength());
        newMedicalRecordAffix.setCreatetime(oldMedicalRecordAffix.getCreatetime());
        // updatetime is the only field set to the current time instead of copied.
        newMedicalRecordAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        newMedicalRecordAffix.setOcrreason(oldMedicalRecordAffix.getOcrreason());
        newMedicalRecordAffix.setOcrstatus(oldMedicalRecordAffix.getOcrstatus());
        newMedicalRecordAffix.setOcrType(oldMedicalRecordAffix.getOcrType());
        newMedicalRecordAffix.setOcrstatusreadtime(oldMedicalRecordAffix.getOcrstatusreadtime());
        newMedicalRecordAffix.setStatus(oldMedicalRecordAffix.getStatus());
        newMedicalRecordAffix.setMedicalrecorduid(oldMedicalRecordAffix.getMedicalrecorduid());
        // The old uid is copied too; changeOriginalAffix2NewAffix replaces it with a fresh UUID
        // after its originalUid check.
        newMedicalRecordAffix.setUid(oldMedicalRecordAffix.getUid());
        newMedicalRecordAffix.setUserid(oldMedicalRecordAffix.getUserid());
        newMedicalRecordAffix.setAttachmentuploadstatus(oldMedicalRecordAffix.getAttachmentuploadstatus());
        newMedicalRecordAffix.setUploadstatus(oldMedicalRecordAffix.getUploadstatus());
        newMedicalRecordAffix.setOriginalUid(oldMedicalRecordAffix.getOriginalUid());
        return newMedicalRecordAffix;
    }

    private void showBitmap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogWrapper.showLoading(EditImageActivity.this, getString(R.string.common_loading));
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // A missing file, or any error while reading or scaling, returns null, which
                    // makes onPostExecute show a load failure and close the screen.
                    File file = new File(imagePath);
                    if (file.exists()) {
                        Bitmap bitmap = ImageUtil.loadFromSdCard(imagePath);
                        // The bitmap is scaled only when it is larger than the view on either
                        // side; for example, with a 1080 by 1500 view a 1200 by 900 bitmap is
                        // passed to zoomBitmap.
                        if (needScaleBitmap(bitmap)) {
                            return ImageUtil.zoomBitmap(bitmap, width, height);
                        } else {
                            return bitmap;
                        }
                    }
                } catch (Throwable e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                ProgressDialogWrapper.dismissLoading();
                if (bitmap != null) {
                    // imageResult stays the unrotated source for every later rotation, and
                    // rotateBitmap starts as the same object. initPaint receives the bitmap's own
                    // size, not the view's.
                    imageResult = bitmap;
                    rotateBitmap = bitmap;
                    imageCompileView.setMindBitmap(bitmap);
                    imageCompileView.initPaint(imageResult.getWidth(), imageResult.getHeight());
                } else {
                    ToastWrapper.faile(R.string.load_image_fail);
                    finish();
                }
            }
        }.execute();
    }

    private boolean needScaleBitmap(Bitmap bitmap){
        // A null bitmap never needs scaling. The check is strict, so a bitmap exactly the view's
        // size is kept as it is.
        return bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height);
    }
}
