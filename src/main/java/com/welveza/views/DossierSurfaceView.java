/*
 * Runs a camera preview on a SurfaceView through the android.hardware.Camera API, tying the
 * camera's lifetime to the surface callbacks. The camera is opened when the surface is created,
 * configured and previewed when it changes, and stopped and released when it is destroyed. Capture
 * mutes the system stream below API 24 and unmutes it in the JPEG callback. The captured bytes,
 * focus results and open failures go to the single OnCameraStatusListener. Public methods act only
 * while a camera is held, and most of them return early when it is null.
 */
package com.welveza.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.CameraUtil;

public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int FLASH_OFF = 0;
    public static final int FLASH_AUTO = 1;
    /**
     * FLASH_ON maps to torch mode, a continuous light, rather than single-shot flash.
     */
    public static final int FLASH_ON = 2;
    private SurfaceHolder holder = null;
    /**
     * Null until the surface is created, after a failed open, and after the surface is destroyed.
     */
    private Camera camera;
    private OnCameraStatusListener listener;
    /**
     * Fetched lazily from the application instance on the first capture.
     */
    private AudioManager audioManager;

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onCameraCaptured(data);
            }
            // Undoes the mute applied in takePicture under the same API check, so the system
            // stream is restored after each capture.
            if (audioManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (listener != null) {
                listener.onAutoFocus(success);
            }
        }
    };

    public DossierSurfaceView(Context context) {
        super(context);
        initSurfaceView();
        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
        initSurfaceHolder();
    }

    private void initSurfaceView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    private void initSurfaceHolder() {
        holder = getHolder();
        // Registers this view for surface lifecycle callbacks, which drive the whole camera open,
        // preview and release sequence.
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void takePicture() {
        if (audioManager == null) {
            audioManager = (AudioManager) XSLApplicationLike.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        // Mutes only when a camera exists, so a no-op capture never leaves the stream muted.
        if (camera != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }

        if (camera != null) {
            // The shutter and raw callbacks are null; only the JPEG callback runs. Per the Camera
            // API, preview stops after capture until startRecapturePreview restarts it.
            camera.takePicture(null, null, pictureCallback);
        }
    }


    public void autoFocus() {
        try {
            // Any failure here, including a null camera or calling while not previewing, is
            // printed and otherwise ignored.
            camera.autoFocus(autoFocusCallback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 重拍的开启视频预览
     */
    public void startRecapturePreview() {
        if (camera != null) {
            // Restarts preview and focusing, which the Camera API needs after takePicture has
            // stopped preview.
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera. The null dereference
            // below is then caught, the listener is told, and camera stays null.
            camera = Camera.open();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Silences the shutter on API 17 and above; below API 24 the stream mute in
                // takePicture also applies.
                camera.enableShutterSound(false);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            if (listener != null) {
                listener.onConnectCameraFailed();
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing happens if the open in surfaceCreated failed.
        if (camera == null) {
            return;
        }
        setCameraParameters();
        // A fixed 90 degrees suits portrait layouts; it is not derived from the current display
        // rotation.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        // Cleared so later public calls become no-ops until the next surface creation.
        camera = null;
    }

    /**
     * 设置Camera参数，包括图片格式、旋转角度以及预览和拍照的分辨率
     */
    private void setCameraParameters() {
        Camera.Parameters parameters = camera.getParameters();

        /** 设置图片格式 */
        parameters.setPictureFormat(ImageFormat.JPEG);
        /** 照片旋转90度 */
        parameters.setRotation(90);
        String model = Build.MODEL;
        Log.i("CCA", "Device Model" + model);

        //分辨率
        Camera.Size bestPreviewSize = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes());
        Camera.Size bestPictureSize = CameraUtil.getOptimalPictureSize(parameters.getSupportedPictureSizes());
        // Sizes change only when the optimal preview is narrower than the driver's default. For
        // example, a default width of 1920 and a best width of 1280 switch the preview to the best
        // size and the picture to its optimal size. Otherwise both stay at driver defaults, and
        // bestPreviewSize is only reassigned for the log line.
        if (bestPreviewSize.width < parameters.getPreviewSize().width) {
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        } else {
            bestPreviewSize = parameters.getPreviewSize();
        }
        Log.i("CCA", bestPreviewSize.height + "x" + bestPreviewSize.width);
        Log.i("CCA", bestPictureSize.height + "x" + bestPictureSize.width);
        camera.setParameters(parameters);
    }

    /**
     * Returns silently without a camera, without parameters, or when the device reports no flash
     * modes. An unrecognised status leaves the mode unchanged but still writes the parameters
     * back.
     */
    public void setFlashStatus(int status) {
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        if (parameters.getSupportedFlashModes() == null) {
            return;
        }

        String currentMode = parameters.getFlashMode();
        switch (status) {
            case FLASH_AUTO:
                if (!Camera.Parameters.FLASH_MODE_AUTO.equals(currentMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;
            case FLASH_ON:
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(currentMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                break;
            case FLASH_OFF:
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(currentMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
        }
        camera.setParameters(parameters);
    }

    /**
     * 拍照片
     */
    public void takePicture(int orientation) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // The Camera API accepts only 0, 90, 180 or 270 here and throws IllegalArgumentException
        // for other values.
        params.setRotation(orientation);
        camera.setParameters(params);
        takePicture();
    }

    /**
     * 相机状态回调
     */
    public interface OnCameraStatusListener {
        /**
         * 拍照成功
         */
        void onCameraCaptured(byte[] data);

        /**
         * 对焦是否成功
         */
        void onAutoFocus(boolean success);

        /**
         * 连接摄像头失败
         */
        void onConnectCameraFailed();
    }
}
