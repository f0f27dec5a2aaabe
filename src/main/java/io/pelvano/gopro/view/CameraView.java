/*
 * A TextureView that shows a live camera preview through the android.hardware.Camera API. The
 * texture listener callbacks drive the camera's life: once a surface arrives it is stored and
 * onResume opens the camera for the current facing, picks a preview size to fit the view, starts
 * the preview and autofocus, while onPause releases it. A size change or a facing switch releases
 * the camera and opens it again. onResume does nothing until a surface has been stored, so it is
 * safe to call it early.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.pelvano.gopro.videoUtil.VideoUtils;

import java.io.IOException;
import java.util.List;

public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {

  private Camera camera;
  private SurfaceTexture surfaceTexture;
  /**
   * Starts front-facing; switchCameraFace toggles this between front and back before reopening.
   */
  private int cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;

  public CameraView(Context context) {
    super(context);
    setSurfaceTextureListener(this);
  }

  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
  }

  public void onResume(){
    // With no surface yet there is nothing to draw into; onSurfaceTextureAvailable calls onResume
    // again once one exists.
    if(surfaceTexture == null)
      return;
    try {
      camera = Camera.open(cameraFace);
      camera.setPreviewTexture(surfaceTexture);

      List<Camera.Size> sizeList = camera.getParameters().getSupportedPreviewSizes();
      // The preview size is chosen from the sizes the camera reports, matched against this view's
      // current width and height.
      Camera.Size bestSize = VideoUtils.getOptimalSize(sizeList, getWidth(), getHeight());
      Camera.Parameters parameter = camera.getParameters();
      parameter.setPreviewSize(bestSize.width, bestSize.height);
      camera.setParameters(parameter);

      camera.startPreview();
      camera.autoFocus(myAutoFocusCallback);

      // Tapping the view asks for focus again; the null check covers taps that arrive after
      // onPause has released the camera.
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if(camera!=null)
            camera.autoFocus(myAutoFocusCallback);
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void onPause(){
    if(camera!=null){
      // Releasing frees the device, and nulling the field marks it closed so taps, switches and
      // size changes skip it.
      camera.release();
      camera = null;
    }
  }

  public void switchCameraFace(){
    // With the camera closed this is a no-op, and the facing stays unchanged.
    if(camera!=null) {
      onPause();
      cameraFace = cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
      onResume();
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    surfaceTexture = surface;
    onResume();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    if(this.surfaceTexture!=null && this.camera!=null){
      this.onPause();
      // The reopen is posted to run after this callback returns rather than inside it.
      this.post(() -> onResume());
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    this.onPause();
    // Returning false tells TextureView not to release the SurfaceTexture itself.
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  /**
   * A failed focus retries itself, again and again until one succeeds; an exception from a retry
   * is swallowed, which ends the loop.
   */
  private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      if (!success){
        try{
          camera.autoFocus(this);
        }catch(Exception e){}
      }
    }
  };
}
