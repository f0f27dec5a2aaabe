/*
 * Picks camera picture and preview sizes from a supported-size list and checks that the legacy
 * Camera API can be opened. getOptimalPictureSize tries five choices in turn: a per-model size
 * from the camera_config.json asset, the narrowest suitable size near the screen's aspect ratio,
 * the size nearest that ratio, the first suitable size, and then the first entry. Screen
 * dimensions come from the application instance, so that instance must be set up first. The class
 * keeps no state of its own.
 */
package com.drarorel.dossier.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.CameraConfig;
import com.obleren.base.utils.ScreenUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    /**
     * Opens the default camera, reads its parameters and releases it. Any exception on the way
     * gives false, including the NullPointerException raised when open() returns null.
     */
    public static boolean isCameraAvailable() {
        Camera testCamera = null;
        boolean bResult = false;  //1、有的手机上设置--->应用--->关闭照相机获取权限，open时会报错
        // 2、照相机不能正常使用时
        try {

            testCamera = Camera.open();
            testCamera.getParameters();
            testCamera.release();
            bResult = true;
        } catch (Exception e) {
            // The camera is released on the failure path too, otherwise this process keeps holding
            // it and later open() calls fail.
            if (testCamera != null) testCamera.release();
        }

        return bResult;
    }

    /**
     * 修改照相机相关的错误弹框,根据isCameraAvailable()的结果,判断是否弹框,并返回是否弹框
     *
     * @param context 上下文
     * @return 是否弹框
     */
    public static boolean willWarnCameraNotAvailable(final Context context) {
        final boolean hasWarn = !isCameraAvailable();
        if (hasWarn) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            };

            // The dialog is not cancelable, so only the positive button closes it; that button
            // dismisses it and reports the click to analytics. The method returns right after
            // show() without waiting for the click.
            new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.camera_warning_title))
                    .setMessage(context.getString(R.string.camera_warning_message))
                    .setPositiveButton(context.getString(R.string.camera_warning_ok), clickListener).show();
        }
        return hasWarn;
    }


    /**
     * Reads the whole asset on every call. It returns {pictureWidth, pictureHeight} from the first
     * entry whose device mode equals Build.MODEL, ignoring case, and returns null when nothing
     * matches or the asset could not be read.
     */
    public static int[] getCameraSizeFromConfig(Context context) {
        List<CameraConfig> configs = readCameraConfig(context);
        String deviceModel = Build.MODEL;
        for (CameraConfig cameraConfig : configs) {
            if (deviceModel.equalsIgnoreCase(cameraConfig.getDeviceMode())) {
                return new int[]{cameraConfig.getPictureWidth(), cameraConfig.getPictureHeight()};
            }
        }
        return null;
    }

    private static List<CameraConfig> readCameraConfig(Context context) {
        List<CameraConfig> configs = new ArrayList<CameraConfig>();
        try {

            // The file is read in one read() sized by available(), decoded with the platform
            // default charset and parsed by fastjson. On any exception the empty list created
            // above is returned, so callers see "no configuration" rather than an error.
            InputStream is = context.getResources().getAssets().open("camera_config.json");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String result = new String(buffer);
            configs = JSON.parseArray(result, CameraConfig.class);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    public static Size getOptimalPictureSize(List<Size> pictureSizes) {
        int w = ScreenUtil.getScreenWidth(XSLApplicationLike.getInstance());
        int h = ScreenUtil.getScreenHeight(XSLApplicationLike.getInstance());

        // Height over width, e.g. 2340 / 1080 ≈ 2.17 on a portrait screen. The long and short
        // screen sides become the lower bounds used by isSuitableSize.
        double ratio = h / (double) w;

        if (pictureSizes == null) return null;

        int maxLongSide = Math.max(w, h);
        int maxShorterSide = Math.min(w, h);

        Size pres = getConfiguredSize(pictureSizes);
        if (pres == null) pres = getBestRatioSize(pictureSizes, ratio, maxLongSide, maxShorterSide);
        if (pres == null) pres = getCloselyPreSize(w < h, w, h, pictureSizes);
        if (pres == null) pres = getFirstSuitableSize(pictureSizes, maxLongSide, maxShorterSide);

        // A null list has already returned null, but an empty list falls through every choice to
        // here, where get(0) throws IndexOutOfBoundsException.
        if (pres == null) pres = pictureSizes.get(0);
        return pres;
    }

    private static Size getFirstSuitableSize(List<Size> pictureSizes, int maxWidth, int maxHeight) {
        Size res = null;
        for (Size size : pictureSizes) {
            if (isSuitableSize(maxWidth, maxHeight, size)) {
                res = size;
                break;
            }
        }

        return res;
    }

    private static Size getClosestSize(List<Size> pictureSizes, int maxWidth, int maxHeight) {
        Size res = null;
        double diff = Double.MAX_VALUE;
        for (Size size : pictureSizes) {
            if (Math.abs(size.width - maxWidth) < diff && isSuitableSize(maxWidth, maxHeight, size)) {
                diff = Math.abs(size.width - maxWidth);
                res = size;
            }
        }
        return res;
    }

    /**
     * Keeps sizes that pass isSuitableSize and whose width/height is within 0.15 of ratio. Among
     * them it takes the smallest width - maxWidth, and since suitable widths exceed maxWidth, that
     * is the narrowest one. On a 1080 x 2340 screen 4000 x 3000 (1.33) is rejected and 4000 x 1848
     * (≈ 2.16) is kept.
     */
    private static Size getBestRatioSize(List<Size> pictureSizes, double ratio, int maxWidth, int maxHeight) {
        Size res = null;
        double diff = Double.MAX_VALUE;
        for (Size size : pictureSizes) {
            if (Math.abs((double) size.width / size.height - ratio) <= 0.15 && (size.width - maxWidth) < diff && isSuitableSize(maxWidth, maxHeight, size)) {
                diff = size.width - maxWidth;
                res = size;
            }
        }
        return res;
    }

    private static Size getConfiguredSize(List<Size> pictureSizes) {
        int[] pictureConfig = CameraUtil.getCameraSizeFromConfig(XSLApplicationLike.getInstance());
        boolean hasConfig = pictureConfig != null && pictureConfig.length > 1;
        for (Size size : pictureSizes) {
            if (isConfiguredSize(pictureConfig, hasConfig, size)) return size;
        }
        return null;
    }

    private static boolean isConfiguredSize(int[] pictureConfig, boolean hasConfig, Size size) {
        // The first configured number (pictureWidth) is compared with size.height and the second
        // (pictureHeight) with size.width, so an entry {3000, 4000} matches a 4000 x 3000 size.
        return hasConfig && pictureConfig[0] == size.height && pictureConfig[1] == size.width;
    }

    private static boolean isSuitableSize(int maxWidth, int maxHeight, Size size) {
        // Suitable means under 15,000,000 pixels, wider than tall, and both sides larger than the
        // screen's long and short sides. On a 1080 x 2340 screen 4000 x 3000 (12,000,000 pixels)
        // passes, while 4608 x 3456 (15,925,248) fails on area.
        return size.width * size.height < 1.5 * 10 * 1000 * 1000 && size.width > maxWidth && size.width > size.height && size.height > maxHeight;
    }

    public static Size getOptimalPreviewSize(List<Size> lsize) {
        int width = XSLApplicationLike.getInstance().getResources().getDisplayMetrics().widthPixels;
        int height = XSLApplicationLike.getInstance().getResources().getDisplayMetrics().heightPixels;

        double ratio = height / (double) width;

        if (lsize == null) return null;

        // targetHeight is the longer screen side and is compared with each preview width. The
        // first loop keeps only sizes within 0.1 of the screen ratio: on 1080 x 2340 it skips 1920
        // x 1080 (1.78) and picks 2340 x 1080 with a difference of 0.
        int targetHeight = width <= height ? height : width;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minDiffHeight = Double.MAX_VALUE;
        for (Size size : lsize) {
            if (Math.abs((double) size.width / size.height - ratio) > 0.1) continue;
            if (Math.abs(size.width - targetHeight) < minDiffHeight) {
                optimalSize = size;
                minDiffHeight = Math.abs(size.width - targetHeight);
            }
        }

        // Fallback when no size is within the ratio tolerance: the width nearest targetHeight wins
        // whatever its shape.
        if (optimalSize == null) {
            for (Size size : lsize) {
                if (Math.abs(size.width - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - targetHeight);
                }
            }
        }

        // The second loop accepts any size, so this line is reached only for an empty list, where
        // get(0) throws IndexOutOfBoundsException.
        if (optimalSize == null) optimalSize = lsize.get(0);
        return optimalSize;
    }

    /**
     * Returns an exact match of the requested sides if one exists. Otherwise it returns the size
     * whose width/height is nearest the requested ratio, and ties keep the earlier size. A
     * portrait 1080 x 2340 surface becomes a 2340 x 1080 request, and an empty list returns null.
     */
    public static Size getCloselyPreSize(boolean isPortrait, int surfaceWidth,
                                         int surfaceHeight, List<Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }

        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for (Size size : preSizeList) {
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }

        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : preSizeList) {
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
