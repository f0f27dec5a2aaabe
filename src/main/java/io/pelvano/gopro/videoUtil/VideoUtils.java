/*
 * Static helpers for a video feature. Three entry points parse a JSON callback string and open the
 * video library screen. getOptimalSize picks a camera size, sec2Time and unitFormat format seconds
 * as clock text, and check and checkMp4 judge whether a recorded file is playable. check walks the
 * file's box headers and compares their summed sizes with the file length, while checkMp4 asks
 * MediaPlayer to prepare the source; both can report details through VideoRecorderTrack via
 * trackMediaInfo. The class has no fields, so calls share no state.
 */
package io.pelvano.gopro.videoUtil;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.activity.VideoLibraryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import java9.lang.Integers;

public class VideoUtils {

    // 解析回调数据，展示我的视频列表
    public static void goVideoLibrary(Context context,String data){
         try {
             // pptUidList is passed on as JSON array text, not as parsed values. A malformed
             // string, a missing key or a value of the wrong type throws, and the catch below
             // swallows it, so the screen is simply not opened.
             JsonObject jData=  new JsonParser().parse(data).getAsJsonObject();
             VideoLibraryActivity.start(context,jData.get("pptListUrl").getAsString(),jData.get("uploadedVideoListUrl").getAsString(),jData.get("pptUidList").getAsJsonArray().toString() );
         }catch(Exception e){
             e.printStackTrace();
         }
    }

    // 解析回调数据，展示我的视频列表
    public static void goSeparateVideoLibrary(Context context,String data){
         try {
             JsonObject jData=  new JsonParser().parse(data).getAsJsonObject();
             // Same parsing as goVideoLibrary, but pptListUrl is neither read nor required, so its
             // absence does not stop the screen from opening.
             VideoLibraryActivity.start(context,jData.get("uploadedVideoListUrl").getAsString(),jData.get("pptUidList").getAsJsonArray().toString() );
         }catch(Exception e){
             e.printStackTrace();
         }
    }

    // 解析回调数据，展示我的视频列表
    public static void goSeparateVideoLibrary(String tag,Context context,String data){
        try {
            JsonObject jData=  new JsonParser().parse(data).getAsJsonObject();
            // Identical to the two-argument overload except that tag is forwarded to the activity.
            VideoLibraryActivity.start(tag,context,jData.get("uploadedVideoListUrl").getAsString(),jData.get("pptUidList").getAsJsonArray().toString() );
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // 获取录屏的image最佳大小
    public static Camera.Size getOptimalSize(List<Camera.Size> supportedSizes, int requestWidth,
                                             int requestHeight) {
        double aspectTolerance = 0.1;
        // The ratio is always taken long side over short side, so it is at least 1 whatever the
        // orientation; 720x1280 gives about 1.778.
        double targetRatio = requestWidth>requestHeight ? (double) requestWidth / requestHeight : (double) requestHeight / requestWidth;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedSizes) {
            // Unlike the target, this is width over height with no swap, so a size only passes
            // when its width is the longer side. For example, 1920x1080 gives about 1.778 and is
            // kept, while 640x480 at 1.333 is skipped.
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance)continue;
            // Among sizes with a close enough ratio, the one whose height is nearest requestHeight
            // wins; on a tie the earlier entry stays because the test is strict.
            if (Math.abs(size.height - requestHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - requestHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback pass ignoring aspect ratio; with an empty list both passes find nothing and
            // null is returned.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - requestHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - requestHeight);
                }
            }
        }
        return optimalSize;
    }


    /**
     * 时间格式化
     *
     * @param second 秒数
     */
    public static String sec2Time(int second) {
        // Zero and negative inputs both give "00:00".
        if (second <= 0) {
            return "00:00";
        }
        StringBuilder timeStr = new StringBuilder();
        int hour = 0;
        // Under one hour the result is mm:ss, e.g. 125 gives "02:05".
        int minute = second / 60;
        if (minute < 60) {
            second = second % 60;
            timeStr.append(unitFormat(minute)).append(":").append(unitFormat(second));
        } else {
            hour = minute / 60;
            // Inputs of 360000 seconds or more make hour at least 100, and the result is capped.
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            // Seconds are recovered by subtraction, e.g. 3725 gives hour 1 and minute 2, and 3725
            // - 3600 - 120 = 5, so the result is "01:02:05".
            timeStr.append(unitFormat(hour)).append(":").append(unitFormat(minute)).append(":").append(unitFormat(second - (hour * 3600) - (minute * 60)));
        }

        return timeStr.toString();
    }

    public static String unitFormat(int num) {
        String retStr;
        // Only 0 to 9 get a leading zero; negatives and larger values are printed as is.
        if (num >= 0 && num < 10) {
            retStr = "0" + Integer.toString(num);
        } else {
            retStr = "" + num;
        }
        return retStr;
    }


    /**
     * 遍历视频文件的box，判断box长度之和是否等于文件长度，从而确定视频文件是否完整
     *
     * @param videoPath 视频文件
     */
    public static boolean check(String tag, String targetUrl,String videoPath) {
        try (InputStream inputStream = new FileInputStream(videoPath)) {
            long videoLenght = new File(videoPath).length();

            // pos sums the declared box sizes, not the bytes actually read.
            long pos = 0L;
            byte[] buffer = new byte[8];
            readBoxes:
            while (true) {
                boolean boxLengthLong = false; // true:表示启用长度块
                long boxLength;
                while (true) {
                    /** 读取长度(1-4)/(9-16)+类型*/
                    if(inputStream.read(buffer, 0, 8) == -1){
                        break readBoxes;
                    }
                    ByteBuffer bb = ByteBuffer.wrap(buffer);
                    if(boxLengthLong){
                        boxLength = bb.getLong();
                    }else {
                        // The 32-bit size field is read as unsigned so values above the int range
                        // stay positive.
                        boxLength = Integers.toUnsignedLong(bb.getInt());
                    }
                    if(boxLength == 0){
                        // 剩下的都是多媒体流，停止遍历
                        break readBoxes;
                    }
                    // A size of 1 means the real size follows as a 64-bit value, so the inner loop
                    // reads another 8 bytes as a long.
                    if(boxLength != 1){
                        break;
                    }
                    // 长度值为1时，接下来的8字节为实际长度
                    boxLengthLong = true;
                }
                pos += boxLength;
                // The header has already been consumed, so only the body is skipped. A 24-byte box
                // with a normal header skips 16; a 40-byte box with the 16-byte extended header
                // skips 24.
                long remaining = boxLength - (boxLengthLong?16:8);
                if (remaining > 0) {
                    inputStream.skip(remaining);
                }
            }

            // A match means the boxes exactly cover the file.
            return videoLenght == pos;
        } catch (FileNotFoundException e) {
            Log.e("MediaPlayer checkF","\u6587\u4ef6\u65e0\u6cd5\u64ad\u653e\uff1a" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("MediaPlayer checkIO","\u6587\u4ef6\u65e0\u6cd5\u64ad\u653e\uff1a" + e.getMessage());
            e.printStackTrace();
        }
        // Reached only after an exception; a size mismatch returns false above without tracking.
        trackMediaInfo(tag,targetUrl,videoPath);
        return false;
    }

    public static boolean checkMp4(String tag, String targetUrl,String url,boolean track){
        boolean can = false;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            // prepare is synchronous, so success here means the player accepted the source.
            mp.prepare();
            can = true;
            Log.d("MediaPlayer","\u6587\u4ef6\u53ef\u4ee5\u6b63\u5e38\u64ad\u653e");
        }catch (IOException e){
            can = false;
            Log.e("MediaPlayer","\u6587\u4ef6\u65e0\u6cd5\u64ad\u653e\uff1a" + e.getMessage());
            // Reports the failure with empty metadata fields and the exception message.
            VideoRecorderTrack.videoException(tag,targetUrl,"","","","","",e.getMessage());
            if(track) {
                trackMediaInfo(tag, targetUrl, url);
            }
        }finally {
            // The player is released on both success and failure.
            mp.release();
        }
        return can;
    }

    private static void trackMediaInfo(String tag, String targetUrl,String url){
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // 设置数据源
                mmr.setDataSource(url);
                // 获取视频时长（单位：毫秒）
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // 获取视频的宽度
                String frameWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // 获取视频的高度
                String frameHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // 获取视频的MIME类型
                String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // 获取比特率
                String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                Log.d("MediaMetadataRetriever","\u65f6\u957f\uff1a" + duration + "ms");
                Log.d("MediaMetadataRetriever","\u5bbd\u5ea6\uff1a" + frameWidth);
                Log.d("MediaMetadataRetriever","\u9ad8\u5ea6\uff1a" + frameHeight);
                Log.d("MediaMetadataRetriever","MIME \u7c7b\u578b\uff1a" + mimeType);
                Log.d("MediaMetadataRetriever","\u6bd4\u7279\u7387" + bitrate);

                // Milliseconds become whole seconds by integer division, e.g. "65432" becomes
                // "65"; a null or empty value is passed through unchanged.
                duration = !TextUtils.isEmpty(duration)?String.valueOf(Long.valueOf(duration)/1000):duration;
                VideoRecorderTrack.videoException(tag,targetUrl,duration,frameWidth,frameHeight,mimeType,bitrate,"\u6587\u4ef6\u83b7\u53d6\u4fe1\u606f");

            } catch (Exception e) {
                // Any failure while reading metadata is reported with empty fields instead of
                // being propagated.
                VideoRecorderTrack.videoException(tag,targetUrl,"","","","","",e.getMessage());
                Log.e("MediaMetadataRetriever", "\u6587\u4ef6\u65e0\u6cd5\u83b7\u53d6\u4fe1\u606f\uff1a" + e.getMessage());
            }finally {
                mmr.release();
            }
        } catch (Throwable thrown) {
            // release() 可能声明受检异常，原样向上抛出
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any throwable, checked or not, leaves here
        // without a throws declaration; the RuntimeException return type only lets callers write
        // throw, and nothing is ever returned.
        throw (T) thrown;
    }

}
