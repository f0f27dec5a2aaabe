/*
 * Builds analytics events for the video recording, upload and deletion screens and hands each one
 * to the DataAnalysisManager singleton. Every method is static and keeps no state. Each fills a
 * fresh HashMap with a fixed page label, the item's nid and title, and the values passed in, then
 * calls track with an event name. Four methods share the event name "click" and differ only in the
 * page label and the description entry. upload_video, bound and videoException each send their own
 * event name.
 */
package io.pelvano.gopro.VideoRecordTrack;

import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

public class VideoRecorderTrack {
    /**
     * Values for the result parameter of upload_video and bound, whose inline comment names
     * success and failure.
     */
    public static final String RESULT_SUCESS = "success";
    public static final String RESULT_FAILURE = "failure";

    /**
     * Fixed labels for the desc argument. click and clickUpload store whatever desc they receive
     * under the description key, so these strings reach the tracker unchanged.
     */
    public static final String ACTION_CLICK_START = "继续录制";
    public static final String ACTION_CLICK_PAUSE = "暂停录制";
    public static final String ACTION_CLICK_RECORD = "点击录制";
    public static final String ACTION_CLICK_COMMIT = "提交";
    public static final String ACTION_CLICK_SAVE_DRAFT = "保存为草稿";
    public static final String ACTION_CLICK_VIDEO_CANCEL = "视频放弃";
    public static final String ACTION_CLICK_VIDEO_NOCANCEL = "视频未放弃";
    public static final String ACTION_CLICK_VIDEO_EXCEPTION_CANCEL = "视频异常不继续提交";
    public static final String ACTION_CLICK_VIDEO_EXCEPTION_SUBMIT = "视频异常继续提交";
    public static final String ACTION_CLICK_STORGE = "点击内存不足";
    public static final String ACTION_CLICK_ABNORMAL = "设备异常";


    /**
     * Sends the same keys as clickUpload. Only the page label differs, which is how the two are
     * told apart under the shared "click" event.
     */
    public static void click(String nid, String title, String desc) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "录制视频");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("description", desc);
        DataAnalysisManager.getInstance().track("click", params);
    }

    /**
     * The file size becomes a decimal string by concatenation, so 2048 is sent as "2048" and every
     * value in the map is a string.
     */
    public static void upload_video(String nid, String title, String result, String reason, long filesize) {
        Map params = new HashMap<>();
        params.put("page", "我的视频库");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("result", result);
        params.put("reason", reason);
        params.put("file_size", filesize + "");
        DataAnalysisManager.getInstance().track("upload_video", params);
    }

    /**
     * The description is fixed here, so callers pass only nid and title.
     */
    public static void clickDeleteVideo(String nid, String title) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "视频列表");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("description", "视频删除");
        DataAnalysisManager.getInstance().track("click", params);
    }

    /**
     * Unlike the other click methods, this one also carries result and reason, so a failed course
     * deletion can be told apart from a successful one.
     */
    public static void clickDeleteCourse(String nid, String title, String result, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "课件库");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("description", "删除课件");
        params.put("result", result);
        params.put("reason", reason);
        DataAnalysisManager.getInstance().track("click", params);
    }

    public static void clickUpload(String nid, String title, String desc) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "我的视频库");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("description", desc);
        DataAnalysisManager.getInstance().track("click", params);
    }

    public static void bound(String nid, String title, String result, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "我的视频库");
        params.put("item_nid", nid);//跳转item的nid
        params.put("item_title", title);//跳转item的标题
        params.put("result", result);// success failure
        params.put("reason", reason);//失败时的原因描述
        DataAnalysisManager.getInstance().track("bound", params);
    }

    /**
     * Video metrics arrive as strings and are sent as they are. The description argument goes
     * under the reason key, while the description key holds a fixed label.
     */
    public static void videoException(String nid, String title, String duration, String width, String height, String mimeType, String bitRate, String description) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "录制视频");
        params.put("item_nid", nid);
        params.put("item_title", title);
        params.put("description", "视频异常上报");
        params.put("duration", duration);
        params.put("width", width);
        params.put("height", height);
        params.put("mimetype", mimeType);
        params.put("bitrate", bitRate);
        params.put("reason", description);
        DataAnalysisManager.getInstance().track("video_exception", params);
    }

}
