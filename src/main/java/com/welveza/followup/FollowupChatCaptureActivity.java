/*
 * Runs a portrait camera screen on the legacy Camera API that takes one photo, saves it and
 * compresses it, then returns its path to the caller. surfaceCreated opens the camera and
 * surfaceDestroyed releases it, and the null checks on the shared camera field elsewhere rely on
 * that. Capture stores a JPEG in imageFilePath on a background task. Ok compresses that file and
 * finishes with RESULT_OK. Tapping the preview draws a focus rectangle and starts autofocus.
 */
package com.welveza.followup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.utils.FileUtils;
import com.obleren.xDesign.customview.MyDrawRectView;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.CameraUtil;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.io.IOException;
import java.util.List;

public class FollowupChatCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Intent extra key under which the compressed image path goes back to the caller.
     */
    public static final String KEY_IMAGE_PATH = "IMAGE_PATH";
    /**
     * Screen size in pixels, set by init. heightPixels bounds the band where taps focus, and both
     * values give the centre of the first focus rectangle.
     */
    private float heightPixels;
    private float widthPixels;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private TextView cancelBtn, okBtn;
    private TextView captureBtn, recaptureBtn;
    private LinearLayout focusContainerLayout;

    //图片原文件，用于删除
    private String imageFilePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_chat_capture);
        initView();
        init();
        initListener();
    }

    private void init() {
        // The metrics come back as a "width,height" string, so "1080,1920" gives widthPixels 1080
        // and heightPixels 1920.
        String rectWH = SystemUtils.getDisplayMetrics(this);
        String[] tempXY = rectWH.split(",");
        widthPixels = Float.parseFloat(tempXY[0]);
        heightPixels = Float.parseFloat(tempXY[1]);
    }

    private void initListener() {

        surfaceView.setOnTouchListener((v, event) -> {
            // Only the initial press counts, and the listener returns true so the surface keeps
            // the gesture. A tap focuses only between the two dimension margins: with margins of
            // 150 and 200 px on a 1920 px screen, y must lie strictly between 150 and 1720.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                int limit_top = (int) getResources().getDimension(R.dimen.browse_musicpp_h);

                int limit_bottom = (int)getResources().getDimension(R.dimen.remind_nav_default_marginLeft);

                if(event.getY() > limit_top && event.getY() < heightPixels - limit_bottom){
                    MyDrawRectView myDrawRectView = new MyDrawRectView(this, event.getX(),event.getY());
                    focusContainerLayout.addView(myDrawRectView);
                    // FollowupAutoFocusCallBack removes every view from focusContainerLayout when
                    // focusing ends, so each rectangle drawn here lasts one focus pass.
                    camera.autoFocus(new FollowupAutoFocusCallBack());
                }
            }
            return true;
        });

        cancelBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        okBtn.setOnClickListener(v -> {
            new FollowupChatCompressPictureTask().execute();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        captureBtn.setOnClickListener(new FollowupCameraCaptureListener());

        recaptureBtn.setOnClickListener(v -> {
            // Hands the discarded photo's path to FileUtils.setDeleteFilePath. It then brings back
            // the capture buttons and restarts the preview that the picture callback stopped.
            FileUtils.setDeleteFilePath(imageFilePath);
            showCapture();
            camera.startPreview();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.followup_chat_surface);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setClickable(true);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        //设置Surfaceview不管理的缓冲区
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cancelBtn = (TextView) findViewById(R.id.followup_chat_camera_cancel_btn);
        okBtn = (TextView) findViewById(R.id.followup_chat_camera_ok_btn);
        captureBtn = (TextView) findViewById(R.id.followup_chat_camera_capture_btn);
        recaptureBtn = (TextView)findViewById(R.id.followup_chat_camera_recapture);

        focusContainerLayout = (LinearLayout) findViewById(R.id.focus_layout);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters(); //获取各项参数
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size defaultPreviewSize = CameraUtil.getOptimalPreviewSize(previewSizes);
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            Camera.Size defaultSize = CameraUtil.getOptimalPictureSize(pictureSizes);

            // The chosen sizes are applied only when the chosen preview is narrower than the
            // camera's current preview. Otherwise the current preview size is kept, and the
            // picture size is left as the camera set it.
            if (defaultPreviewSize.width < parameters.getPreviewSize().width) {
                parameters.setPreviewSize(defaultPreviewSize.width, defaultPreviewSize.height);
                parameters.setPictureSize(defaultSize.width, defaultSize.height);
            } else {
                defaultPreviewSize = parameters.getPreviewSize();
            }

            Log.i("CCA", defaultPreviewSize.height + "x" + defaultPreviewSize.width);
            Log.i("CCA", defaultSize.height + "x" + defaultSize.width);

            // setRotation turns the saved JPEG by 90 degrees and setDisplayOrientation turns the
            // live preview by the same amount, so both match a portrait screen.
            parameters.setRotation(90);
            camera.setDisplayOrientation(90);

            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                camera.release();
                camera = null;
            }

            parameters.setPictureFormat(ImageFormat.JPEG); //设置图片格式
            camera.setParameters(parameters);
            camera.startPreview(); // 开启预览

            float x = widthPixels / 2;
            float y = heightPixels / 2;
            MyDrawRectView myDrawRectView = new MyDrawRectView(this, x, y);
            focusContainerLayout.addView(myDrawRectView);
            camera.autoFocus(new FollowupAutoFocusCallBack());
        } catch (Throwable e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.startPreview(); // 开启预览
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview is stopped before release and the field is cleared, so the save task's
            // post step and surfaceChanged skip the camera afterwards.
            camera.stopPreview();
            camera.release(); // 释放照相机
            camera = null;
        }
    }

    private void hideCapture(){
        captureBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setVisibility(View.VISIBLE);
        recaptureBtn.setVisibility(View.VISIBLE);

        // A disabled view no longer passes touches to its OnTouchListener, so focusing taps are
        // ignored while a taken photo is on screen.
        surfaceView.setEnabled(false);
    }

    private void showCapture(){
        captureBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        okBtn.setVisibility(View.GONE);
        recaptureBtn.setVisibility(View.GONE);

        surfaceView.setEnabled(true);
    }

    /**
     * Handles the capture button. The JPEG callback runs after takePicture; it stops the preview
     * and saves the bytes off the main thread.
     */
    private class FollowupCameraCaptureListener implements View.OnClickListener{
        //快门回调
        private Camera.ShutterCallback shuttleCallBack = () -> {

        };

        private Camera.PictureCallback jpegCallBack = (byte[] data, Camera camera1) -> {
            camera1.stopPreview();
            new FollowupChatSavePicturesTask().execute(data);
        };

        @Override
        public void onClick(View v) {
            try{
                camera.takePicture(shuttleCallBack, null, jpegCallBack);
                // Swaps to the ok and recapture buttons at once, before the picture is saved. If
                // takePicture throws, the buttons stay as they were.
                hideCapture();
            }catch (Exception e){
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class FollowupAutoFocusCallBack implements Camera.AutoFocusCallback{
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusContainerLayout.removeAllViews();
        }
    }


    /**
     * Writes the JPEG bytes to a new file named by ImageUtil.getImageFileName while a saving
     * dialog is shown. params[0] must be the byte array from the picture callback.
     */
    private class FollowupChatSavePicturesTask extends AsyncTask<Object, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupChatCaptureActivity.this, StringUtils.EMPTY_STRING, getString(R.string.followup_chat_capture_save));
        }

        @Override
        protected Void doInBackground(Object... params) {
            byte[] data = (byte[]) params[0];
            // Set on the background thread and read later by recapture and the compress task. If
            // the write fails, the path is cleared.
            imageFilePath = ImageUtil.getImageFileName();
            try {
                ImageUtil.saveByteArrayToFile(imageFilePath, data);
            } catch (Exception e) {
                e.printStackTrace();
                imageFilePath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressDialogWrapper.dismissLoading();
            // A blank path means the write failed, so the capture buttons return and the preview
            // restarts, unless the camera was already released. On success the ok and recapture
            // buttons stay.
            if (StringUtils.isBlank(imageFilePath) && camera != null) {
                showCapture();
                camera.startPreview();
            }
        }
    }

    /**
     * Compresses the saved photo in the background with flag true. On a non-blank result it
     * finishes with that result, passed through FileUtils.getFileName, as the returned path. On a
     * blank result it only closes the dialog and the screen stays open.
     */
    private class FollowupChatCompressPictureTask extends AsyncTask<Void, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupChatCaptureActivity.this, StringUtils.EMPTY_STRING, getString(R.string.followup_chat_album_compress));
        }

        @Override
        protected void onPostExecute(String s) {
            ProgressDialogWrapper.dismissLoading();
            if(StringUtils.isBlank(s)){
                return;
            }
            String compressFile = FileUtils.getFileName(s);
            Intent intent = new Intent();
            intent.putExtra(KEY_IMAGE_PATH, compressFile);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        protected String doInBackground(Void... params) {
            if(StringUtils.isBlank(imageFilePath)){
                return null;
            }
            return ImageUtil.compressImage(imageFilePath, true);
        }
    }
}
