/*
 * Picks picture and preview sizes for the android.hardware.Camera API and checks whether the
 * camera and microphone can be used. getOptimalPictureSize tries several strategies in turn,
 * starting with a per-device size from the camera_config.json asset and then falling back to
 * searches based on the screen ratio. getOptimalPreviewSize does a simpler search: first ratio,
 * then nearest width. Both measure sizes against the application instance's screen.
 * willWarnCameraNotAvailable probes the camera, checks the microphone through CheckAudioPermission
 * only if the camera works, and shows at most one blocking dialog.
 */
package com.welveza.followup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.CameraConfig;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.obleren.base.utils.ScreenUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class CameraUtil {

  /**
   * 判断摄像头是否可用
   * @return
   */
  public static boolean isCameraAvailable() {
    Camera camera = null;
    try {
      // Camera.open() returns null when there is no back-facing camera, so getParameters then
      // throws and the catch answers false; the camera is released on both paths so the probe
      // leaves it free.
      camera = Camera.open();
      camera.getParameters();
      camera.release();
      return true;
    } catch (Exception e) {
      if (camera != null) camera.release();
      return false;
    }
  }

  /**
   * 当摄像头不可用的时候, 显示dialog提示用户
   * 当录音权限不可用的时候, 显示dialog提示用户
   *
   * @param context
   * @return
   */
  public static boolean willWarnCameraNotAvailable(Context context) {
    // Returns true whenever a dialog was shown, and false only when both the camera and audio
    // checks pass.
    boolean isWarning = !isCameraAvailable();
    if (isWarning) {
      // The dialog is not cancelable, so this button is the only way to close it; the click is
      // also reported to the analytics helper.
      DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      };
      new AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(context.getString(R.string.camera_warning_title))
        .setMessage(context.getString(R.string.camera_warning_message))
        .setPositiveButton(context.getString(R.string.camera_warning_ok), onClickListener)
        .show();
    } else {
      if (!CheckAudioPermission.hasAudioPermission()) {
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
          dialog.dismiss();
          SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        };
        new AlertDialog.Builder(context)
          .setCancelable(false)
          .setTitle(context.getString(R.string.request_record_audio_authority))
          .setMessage(context.getString(R.string.audio_warning_message))
          .setPositiveButton(context.getString(R.string.camera_warning_ok), onClickListener)
          .show();
        return true;
      }
    }
    return isWarning;
  }

  /**
   * 根据配置文件获取摄像头的尺寸
   * @param context
   * @return
   */
  public static int[] getCameraSizeFromConfig(Context context){
    // Returns the first entry whose model equals Build.MODEL ignoring case, as {pictureWidth,
    // pictureHeight}, or null when none matches, including when the asset could not be read.
    List<CameraConfig> cameraConfigs = readCameraConfig(context);
    Iterator<CameraConfig> iterator = cameraConfigs.iterator();
    while (iterator.hasNext()) {
      CameraConfig cameraConfig = iterator.next();
      if (Build.MODEL.equalsIgnoreCase(cameraConfig.getDeviceMode())){
        return new int[]{cameraConfig.getPictureWidth(), cameraConfig.getPictureHeight()};
      }
    }
    return null;
  }

  /**
   * 读取摄像头配置
   * @param context
   * @return
   */
  private static List<CameraConfig> readCameraConfig(Context context){
    // Starting from an empty list means a missing asset or unparsable JSON yields an empty list
    // rather than an exception; the file is read into one buffer sized by available().
    List<CameraConfig> cameraConfigs = new ArrayList<>();
    try {
      InputStream is = context.getResources().getAssets().open("camera_config.json");
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      cameraConfigs = JSON.parseArray(new String(buffer), CameraConfig.class);
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cameraConfigs;
  }

  /**
   * 获取合适的摄像头尺寸
   * @param sizeList
   * @return
   */
  public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizeList){
    final int screenWidth = ScreenUtil.getScreenWidth(XSLApplicationLike.getInstance());
    final int screenHeight = ScreenUtil.getScreenHeight(XSLApplicationLike.getInstance());
    // Height over width, about 1.78 on a 1080x1920 portrait screen, compared with camera width
    // over height because accepted sizes are wider than tall.
    final double screenRatioHeight = (double) screenHeight / screenWidth;
    if (sizeList == null) {
      return null;
    }
    //获取最大的长度，最小的长度
    int screenLargeLength = Math.max(screenWidth, screenHeight);
    int screenSmallLength = Math.min(screenWidth, screenHeight);
    // Fallback order is configured size, then best ratio within limits, then nearest ratio, then
    // first suitable size, then the first entry. An empty list reaches sizeList.get(0) and
    // throws.
    Camera.Size size = getConfiguredSize(sizeList);
    if (size == null) {
      // 以及最合适比例的相机尺寸
      size = getBestRatioSize(sizeList, screenRatioHeight, screenLargeLength, screenSmallLength);
    }
    if (size == null) {
      // 以及最接近比例的相机尺寸
      size = getCloselyPreSize(false, screenLargeLength, screenSmallLength, sizeList);
    }
    if (size == null) {
      // 找到第一个合适的尺寸
      size = getFirstSuitableSize(sizeList, screenLargeLength, screenSmallLength);
    }
    return size == null ? sizeList.get(0) : size;
  }

  /**
   * 寻找合适的尺寸
   * @param sizeList
   * @param screenLargeLength
   * @param screenSmallLength
   * @return
   */
  private static Camera.Size getFirstSuitableSize(
      List<Camera.Size> sizeList, int screenLargeLength, int screenSmallLength) {
    for (Camera.Size size : sizeList) {
      if (isSuitableSize(screenLargeLength, screenSmallLength, size)) {
        return size;
      }
    }
    return null;
  }

  /**
   * 获取mini尺寸
   * @param sizeList
   * @param width
   * @param height
   * @return
   */
  @Nullable
  private static Camera.Size getClosestSize(List<Camera.Size> sizeList, int width, int height) {
    Camera.Size rsSize = null;
    double minWidthDiff = Double.MAX_VALUE;
    for (Camera.Size size : sizeList) {
      if (Math.abs(size.width - width) < minWidthDiff && isSuitableSize(width, height, size)) {
        minWidthDiff = Math.abs(size.width - width);
        rsSize = size;
      }
    }
    return rsSize;
  }

  /**
   * 寻求合适的比例尺寸
   * @param sizeList
   * @param screenRatioHeight
   * @param screenLargeLength
   * @param screenSmallLength
   * @return
   */
  private static Camera.Size getBestRatioSize(List<Camera.Size> sizeList, double screenRatioHeight,
      int screenLargeLength, int screenSmallLength) {
    // Keeps sizes within 0.15 of the screen ratio that pass isSuitableSize, then takes the
    // smallest width above the long side, earlier sizes winning ties. On a 1080x1920 screen,
    // 2560x1440 (difference 640) beats 3840x2160 (1920), and 1920x1080 fails because its width is
    // not strictly above 1920.
    double minWidthDiff = Double.MAX_VALUE;
    Camera.Size rsSize = null;
    for (Camera.Size cameraSize : sizeList) {
      double cameraRatio = (double) cameraSize.width / cameraSize.height;
      if (Math.abs(cameraRatio - screenRatioHeight) > 0.15) {
        continue;
      }
      if (cameraSize.width - screenLargeLength < minWidthDiff && isSuitableSize(screenLargeLength, screenSmallLength,
          cameraSize)) {
        minWidthDiff = cameraSize.width - screenLargeLength;
        rsSize = cameraSize;
      }
    }
    return rsSize;
  }

  /**
   * 获取预先设置的尺寸
   * @param sizeList
   * @return
   */
  private static Camera.Size getConfiguredSize(List<Camera.Size> sizeList) {
    Camera.Size rsSize = null;
    // The asset is read again on each call; with no entry for this device isConfig is false and
    // the result is null.
    int[] size = getCameraSizeFromConfig(XSLApplicationLike.getInstance());
    boolean isConfig = size != null && size.length > 1;
    for (Camera.Size cameraSize : sizeList) {
      if (isConfiguredSize(size, isConfig, cameraSize)) {
        rsSize = cameraSize;
        break;
      }
    }
    return rsSize;
  }

  /**
   * 是否是预先设置的尺寸
   * @param size
   * @param isConfig
   * @param cameraSize
   * @return
   */
  private static boolean isConfiguredSize(int[] size, boolean isConfig, Camera.Size cameraSize) {
    // The config's first value is matched to camera height and the second to width, so {1080,
    // 1920} selects a 1920x1080 size.
    return isConfig && size[0] == cameraSize.height
        && size[1] == cameraSize.width;
  }

  /**
   * 是否是合适的相机尺寸
   * @param screenLargeLength
   * @param screenSmallLength
   * @param cameraSize
   * @return
   */
  private static boolean isSuitableSize(int screenLargeLength, int screenSmallLength,
      Camera.Size cameraSize) {
    // A size qualifies only if it is wider than tall, larger than the screen on both axes, and
    // under 15 million pixels. For a 1080x1920 screen, 4000x3000 (12 MP) passes while 4608x3456
    // (about 15.9 MP) fails the cap.
    return cameraSize.width * cameraSize.height < 15 * 1000 * 1000 && cameraSize.width > screenLargeLength
        && cameraSize.width > cameraSize.height && cameraSize.height > screenSmallLength;
  }

  /**
   * 以及最合适的预览尺寸
   * @param sizeList
   * @return
   */
  public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizeList) {
    int screenWidth = XSLApplicationLike.getInstance().getResources().getDisplayMetrics().widthPixels;
    int screenHeight = XSLApplicationLike.getInstance().getResources().getDisplayMetrics().heightPixels;
    // Here the ratio is the long side over the short side, and its tolerance below is 0.1.
    final double screenRatioHeight = (double) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
    if (sizeList == null) {
      return null;
    }
    Camera.Size bestSize = null;
    // From here screenWidth holds the long side, which both passes compare with camera width.
    screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
    double minWidthDiff = Double.MAX_VALUE;
    double minHeightDiff = Double.MAX_VALUE;
    // First pass: among sizes within 0.1 of the screen ratio, take the width nearest the long
    // side, above or below. On a 1080x2340 screen (about 2.17), 1920x1080 (1.78) is skipped and
    // 2340x1080 matches exactly.
    for (Camera.Size cameraSize : sizeList) {
      double ratio = (double) cameraSize.width / cameraSize.height;
      if (Math.abs(ratio - screenRatioHeight) > 0.1) {
        continue;
      }
      if (Math.abs(cameraSize.width - screenWidth) < minHeightDiff) {
        minHeightDiff = Math.abs(cameraSize.width - screenWidth);
        bestSize = cameraSize;
      }
    }
    // The second pass ignores ratio. Since minWidthDiff starts at Double.MAX_VALUE, it always
    // picks from a non-empty list, so the get(0) fallback is reached only for an empty list, where
    // it throws.
    if (bestSize == null) {
      for (Camera.Size cameraSize : sizeList) {
        if (Math.abs(cameraSize.width - screenWidth) < minWidthDiff) {
          minWidthDiff = Math.abs(cameraSize.width - screenWidth);
          bestSize = cameraSize;
        }
      }
    }

    return bestSize == null ? sizeList.get(0) : bestSize;
  }

  /**
   * 通过对比得到与宽高比最接近的尺寸（如果有相同尺寸，优先返回）
   *
   * @param isLandScape   是否横屏
   * @param surfaceWidth  需要被进行对比的原宽
   * @param surfaceHeight 需要被进行对比的原高
   * @param preSizeList   需要对比的预览尺寸列表
   * @return 得到与原宽高比例最接近的尺寸
   */
  public static Camera.Size getCloselyPreSize(boolean isLandScape, int surfaceWidth, int surfaceHeight,
      List<Camera.Size> preSizeList) {

    // getOptimalPictureSize passes false with the long side as width, so its request is already
    // landscape.
    int reqTmpWidth;
    int reqTmpHeight;
    // 横屏的时候把宽高值进行调换
    if (isLandScape) {
      reqTmpWidth = surfaceHeight;
      reqTmpHeight = surfaceWidth;
    } else {
      reqTmpWidth = surfaceWidth;
      reqTmpHeight = surfaceHeight;
    }
    //先查找preview中是否存在与surfaceview相同宽高的尺寸
    for (Camera.Size size : preSizeList) {
      if ((size.width == reqTmpWidth) && (size.height == reqTmpHeight)) {
        return size;
      }
    }

    // 得到与传入的宽高比最接近的size
    float reqRatio = ((float) reqTmpWidth) / reqTmpHeight;
    float curRatio, deltaRatio;
    float deltaRatioMin = Float.MAX_VALUE;
    Camera.Size retSize = null;
    for (Camera.Size size : preSizeList) {
      curRatio = ((float) size.width) / size.height;
      deltaRatio = Math.abs(reqRatio - curRatio);
      if (deltaRatio < deltaRatioMin) {
        deltaRatioMin = deltaRatio;
        retSize = size;
      }
    }

    return retSize;
  }

}
