/*
 * Runs a camera screen that lets the user take up to MAX_IMAGE_NUM photos, or pick them from the
 * gallery instead, and returns the file paths to the caller. OrientationListener keeps the shared
 * rotation field current, and the shutter turns that value into the rotation angle for the
 * capture. The camera view hands the captured bytes to onCameraCaptured, and SavePictureTask
 * writes them to a file and appends the path to savedImages. While a save runs, isSavingImage
 * blocks further captures and the save button. Save returns the paths under
 * EXTRA_RESULT_CAMERA_PATH and the gallery returns its picks under EXTRA_RESULT_ALBUM_PATH; cancel
 * and back ask before dropping captured photos.
 */
package com.seltetro.patient.recordlist.picture;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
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
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.views.DossierSurfaceView;
import com.obleren.xDesign.customview.MyDrawRectView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机
 */
public class ChoosePictureActivity extends BaseActivity implements DossierSurfaceView.OnCameraStatusListener{

	@BindView(com.obleren.R.id.cancel_parent)
	TextView cancelButton;

	@BindView(com.obleren.R.id.camera_btn)
	Button cameraButton;

	@BindView(com.obleren.R.id.quit)
	TextView saveButton;

	@BindView(com.obleren.R.id.mSurfaceView)
	DossierSurfaceView surfaceView;

	/**
	 * Container for the tap-to-focus rectangles; onAutoFocus clears it once focusing completes.
	 */
	@BindView(com.welveza.followup.R.id.ll_groupmanage_index)
	LinearLayout focusView;
	@BindView(com.obleren.R.id.flash_status)
	Button flashButton;

    /**
     * 闪光灯状态
     *  0 关
     *  1 自动
     *  2 开
     */
	private int flashStatus;
	/**
	 * Flash modes in the order the flash button cycles through them, which is why the cycle can be
	 * computed modulo 3.
	 */
	private static final int FLASH_OFF = 0;
	private static final int FLASH_AUTO = 1;
	private static final int FLASH_ON = 2;


	public static final String EXTRA_RESULT_CAMERA_PATH = "extra_result_camera_path";
	public static final String EXTRA_RESULT_ALBUM_PATH = "extra_result_album_path";

    private OrientationListener orientationListener;
    /**
     * Orientation code copied from rotation at the moment the shutter is pressed, so later
     * orientation events cannot change the angle chosen for that capture.
     */
    private int captureRotation;
    /**
     * Orientation code 1 to 4 written by OrientationListener; it starts at 0, which the shutter's
     * switch treats like code 1.
     */
    private int rotation;

    private Context context;
    
    /** 每次最多可拍摄或选择的图片数 */
    public static int MAX_IMAGE_NUM_EVERY_TIME = 9;
    /**
     * Cap for this session, set in initData. It is static, so every instance shares it.
     */
    public static int MAX_IMAGE_NUM;
    /**
     * One entry per saved image, appended in step with savedImages.
     */
    private List<Integer> savedImagesOCRStatus; // 照相时OCR的状态
    private int ocrSwitchStatus; // 拍照OCR的开关
    /**
     * Paths of the photos captured so far; this same list is what save returns.
     */
    private ArrayList<String> savedImages = new ArrayList<>();

	@BindView(com.obleren.R.id.affix_camera_rl)
	RelativeLayout rootView;
	@BindView(R.id.album)
	TextView albumText;

    /**
     * 图片是否正在保存
     */
    private boolean isSavingImage;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initData, because initData sets the flash mode on
		// surfaceView.
		setContentView(R.layout.choose_picture_camera);
		ButterKnife.bind(this);
        this.context = this;
        initData();
        initListeners();
	}

	@Override
	protected void onStart() {
		// The orientation sensor is listened to only between onStart and onStop.
		orientationListener.enable();
		super.onStart();
	}

    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery pick returns here and leaves the camera open with its photos intact.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 相册选择返回
		if (requestCode == 188) {

			// Request code 188 is the code selectPicture passes to forResult.
			List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
			if (selectList.isEmpty()){
				// An empty pick closes the screen without setting a result.
				finish();
				return;
			}

			ArrayList<String> photoPahts = new ArrayList<>();
			for (LocalMedia media : selectList){
				photoPahts.add(media.getPath());
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra(EXTRA_RESULT_ALBUM_PATH, photoPahts);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

    private void initData() {
		Intent intent = getIntent();
		// Takes the smaller of the caller's limit and 9. For example, a limit of 20 gives 9, a
		// missing extra gives 9 and 3 gives 3; with 0, every shutter press shows the warning.
		int limit = intent.getIntExtra("limit", MAX_IMAGE_NUM_EVERY_TIME);
		MAX_IMAGE_NUM = Math.min(limit, MAX_IMAGE_NUM_EVERY_TIME);

		this.orientationListener = new OrientationListener(this);
        this.surfaceView.setFlashStatus(FLASH_OFF);
        this.savedImagesOCRStatus = new ArrayList<>();
    }

    
    private void initListeners() {
		albumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Opening the gallery abandons captured shots, so if any exist the user must
				// confirm first.
				if (!savedImages.isEmpty()){
					DialogUtil.showCommonDialog(context, "", getString(R.string.give_up_photo), getString(R.string.common_cancel), XSLApplicationLike.getInstance().getString(R.string.common_give_up), new CommonDialogCallback() {
						@Override
						public void onOKButtonClick() {
							selectPicture();
						}
						@Override
						public void onCancelButtonClick() {
						}
					});
				}else {
					selectPicture();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}

			public void selectPicture() {
				MediaX.create(ChoosePictureActivity.this)
						.openGallery(1)
						.theme(com.obleren.R.style.picture_QQ_style)
						.maxSelectNum(MAX_IMAGE_NUM)
						.minSelectNum(1)
						.imageSpanCount(3)
						.isCamera(false)
						.selectionMode(2)
						.glideOverride(340, 340)
						.forResult(188);
			}
		});
    	this.surfaceView.setOnCameraStatusListener(this);
    	// Ignores presses while a save is running; otherwise it captures only if the cap has not
    	// been reached and offers the save dialog when it has.
    	this.cameraButton.setOnClickListener(v -> {
            if (isSavingImage) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            captureRotation = rotation;
            if (savedImages.size() < MAX_IMAGE_NUM) {
                isSavingImage = true;
                int rotationDegree;
                // Turns the orientation code into a rotation angle: 1 (and the initial 0) gives
                // 90, 2 gives 0, 3 gives 270 and 4 gives 180.
                switch(captureRotation) {
                    case 2:
                        rotationDegree = 0;
                        break;
                    case 3:
                        rotationDegree = 270;
                        break;
                    case 4:
                        rotationDegree = 180;
                        break;
                    case 1:
                    default:
                        rotationDegree = 90;
                }
                surfaceView.takePicture(rotationDegree);
            } else {
                showWarning();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

		saveButton.setOnClickListener(v -> {
			if (!isSavingImage) {
				save();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		cancelButton.setOnClickListener(v -> {
			goBack();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
    	
    	// A touch down inside the band between the top and bottom margins draws a rectangle at the
    	// touch point and starts autofocus.
    	focusView.setOnTouchListener((view, motionEvent) -> {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				int topMargin = (int) getResources().getDimension(R.dimen.browse_musicpp_h);
				int bottomMargin = (int) getResources().getDimension(R.dimen.remind_nav_default_marginLeft);
				// The second comma-separated field of the display metrics string is read as the
				// screen height.
				String[] cameraSize = SystemUtils.getDisplayMetrics(context).split(",");
				float screenHeight = Float.parseFloat(cameraSize[1]);
				if(motionEvent.getY() > topMargin && motionEvent.getY() < (screenHeight - bottomMargin)) {
					MyDrawRectView drawRectView = new MyDrawRectView(context, motionEvent.getX(), motionEvent.getY());
					focusView.addView(drawRectView);
					surfaceView.autoFocus();
				}
			}
			// Consumes every event, including touches outside the band.
			return true;
		});

		// Each press moves to the next mode and shows it: off goes to auto, auto to on, on to off.
		// For example, from 2 it sets off, and (2 + 1) % 3 gives 0.
		flashButton.setOnClickListener(view -> {
			if (flashStatus == FLASH_OFF) {
				flashButton.setBackgroundResource(R.drawable.flash_btn_on);
				surfaceView.setFlashStatus(FLASH_AUTO);
			}else if (flashStatus == FLASH_AUTO) {
				flashButton.setBackgroundResource(com.obleren.R.drawable.camera_flash_btn_light);
				surfaceView.setFlashStatus(FLASH_ON);
			}else if (flashStatus == FLASH_ON) {
				flashButton.setBackgroundResource(R.drawable.flash_btn_off);
				surfaceView.setFlashStatus(FLASH_OFF);
			}
			flashStatus = (flashStatus + 1) % 3;
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
    	
        this.orientationListener = new OrientationListener(this);
    }

	/**
	 * Shown when the cap is reached; its OK button returns the photos already taken.
	 */
	private void showWarning() {
		DialogUtil.showCommonDialog(context,
				String.format(getString(R.string.max_photo_num),MAX_IMAGE_NUM),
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

	private void save() {
		// With nothing captured, save does nothing and the screen stays open.
		if (savedImages.isEmpty()) {
			return;
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_RESULT_CAMERA_PATH, savedImages);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCameraCaptured(byte[] pictureData) {
		// Restarts the preview first so the user can frame the next shot while the file is
		// written.
		surfaceView.startRecapturePreview();
		new SavePictureTask().execute(pictureData);
	}

	@Override
	public void onAutoFocus(boolean isFocused) {
		focusView.removeAllViews();
	}

	@Override
	public void onConnectCameraFailed() {
		// If the camera cannot be opened, the screen closes with a toast.
		ToastWrapper.faile(R.string.init_camera_fail);
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		// Keys other than back are reported as unhandled.
		return false;
	}

	private void goBack() {
		if (savedImages.isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
		}else {
			DialogUtil.showCommonDialog(context, "", getString(R.string.give_up_photo), getString(R.string.common_cancel), XSLApplicationLike.getInstance().getString(R.string.common_give_up), new CommonDialogCallback() {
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

    /**
     * Maps raw sensor degrees to the codes 1 to 4 and turns the four buttons to match.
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
            // 方向未知时忽略
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int animationId = -1;


            // 判断当前拍摄方向
            if ((orientation < 35 || orientation > 325) && rotation != ROTATION_O) { // 屏幕方向改变为0°方向
                if (rotation == ROTATION_90) {
                    animationId = com.obleren.R.anim.clockwise_reverse;
                } else if (rotation == ROTATION_270) {
                    animationId = com.obleren.R.anim.anti_clockwise_reverse;
                }
                // Coming from the initial value 0, no animation is chosen, so the first reading
                // only sets the code.
                rotation = ROTATION_O;
            } else if (orientation > 145 && orientation < 215 && rotation != ROTATION_180) { // 屏幕方向改变为180°方向
				if (rotation == ROTATION_90) {
					animationId = com.obleren.R.anim.clockwise_reverse;
				} else if (rotation == ROTATION_270) {
					animationId = com.obleren.R.anim.anti_clockwise_reverse;
				}

                rotation = ROTATION_180;
            } else if (orientation > 55 && orientation < 125 && rotation != ROTATION_270) { // 屏幕方向改变为270°方向
                rotation = ROTATION_270;
                animationId = com.obleren.R.anim.anti_clockwise;
            } else if (orientation > 235 && orientation < 305 && rotation != ROTATION_90) { // 屏幕方向改变为90°方向
                rotation = ROTATION_90;
                animationId = com.obleren.R.anim.clockwise;
            }
            startAnim(animationId);
        }

        /**
         * A negative id means the code did not change, or changed with no animation chosen.
         */
        private void startAnim(int animationId) {
            if (animationId < 0) {
                return;
            }
            cameraButton.startAnimation(AnimationUtils.loadAnimation(ChoosePictureActivity.this, animationId));
            cancelButton.startAnimation(AnimationUtils.loadAnimation(ChoosePictureActivity.this, animationId));
            saveButton.startAnimation(AnimationUtils.loadAnimation(ChoosePictureActivity.this, animationId));
            flashButton.startAnimation(AnimationUtils.loadAnimation(ChoosePictureActivity.this, animationId));
        }
    }

	/**
	 * Writes one capture off the main thread under a progress dialog and records the path back on
	 * the main thread.
	 */
	public class SavePictureTask extends AsyncTask<byte[], Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showDialog(ChoosePictureActivity.this, StringUtils.EMPTY_STRING, getString(R.string.camera_image_saving));
		}
		
		@Override
		protected String doInBackground(byte[]... params) {

			String fileName;
			fileName = ImageUtil.getImageFileName();
			try {
				ImageUtil.saveByteArrayToFile(fileName, params[0]);

				// 释放图片数据
				params[0] = null;

				return fileName;
			} catch (Exception e) {
				// Any write failure returns null, which onPostExecute reports as a failed save.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String imagePath) {
			ProgressDialogWrapper.dismissLoading();
			if(StringUtils.isBlank(imagePath)){
				ToastWrapper.faile(R.string.add_file_failed);
				// The flag is cleared on failure as well as on success, so the shutter is unlocked
				// again either way.
				isSavingImage = false;
				return;
			}
			savedImages.add(imagePath);
			savedImagesOCRStatus.add(ocrSwitchStatus);
			if (saveButton != null) {
				// Shows the running count, for example 确定(3) after the third photo.
				saveButton.setText("确定(" + savedImages.size() + ")");
			}
			isSavingImage = false;
			// When the user's setting asks for it, a copy of the file is also queued for the photo
			// album.
			if (AppUseStateShareService.getInstance().getSavePhotoAlbum() ){
				ImageUtil.enqueueCopyToAlbumTask(imagePath);
			}
		}
	}

}
