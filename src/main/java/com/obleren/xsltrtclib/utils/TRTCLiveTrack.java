/*
 * Sends live-room analytics events through DataAnalysisManager, each built as a map of properties.
 * Public methods fill the map, most with a fixed page and item_type, then either track it directly
 * or hand it to a private helper that supplies the event name: click, start_live, stop_live,
 * network_warning or error_msg_live. The class holds no state, so its methods can be called in any
 * order.
 */
package com.obleren.xsltrtclib.utils;

import android.text.TextUtils;

import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点
 */
public class TRTCLiveTrack {

    /**
     * Label strings for the sources of live events.
     */
    public final static String LIVE_TRTC_MSG = "TRTC直播";
    public final static String LIVE_SERVER_MSG = "服务端接口";
    public final static String LIVE_IM_MSG = "群组IM";
    public final static String LIVE_TEDUBOARD_MSG = "白板";

    /**
     * click
     */
    public static void click(String pageName, String flag, String tag, String description, String flagTwo, String tagTwo) {
        // Only non-empty values are added, so a blank argument leaves its key out of the event
        // instead of sending an empty value.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(pageName)) {
            map.put("page", pageName);
        }
        if (!TextUtils.isEmpty(tag)) {
            map.put("item_id", tag);
        }
        if (!TextUtils.isEmpty(description)) {
            map.put("item_type", description);
        }
        if (!TextUtils.isEmpty(tagTwo)) {
            map.put("button_id", tagTwo);
        }
        // Sent under the same click event name that trickClick uses.
        DataAnalysisManager.getInstance().track("click", map);
    }


    /**
     * 直播设备检测
     *
     * @param page 事件名称
     */
    public static void TRTCLiveTrickDetect(String page, String description, String item_id, String result) {
        // Here the page parameter becomes the event name, while the map's own page is always the
        // detection page label.
        Map<String, Object> map = new HashMap<>();
        map.put("page", "设备检测页");
        map.put("description", description);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        map.put("result", result);
        DataAnalysisManager.getInstance().track(page, map);
    }

    /**
     * TRTC直播埋点  服务端接口
     */
    public static void TRTCLiveTrickStatus(String description, String item_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "服务端状态");
        map.put("description", description);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        // The event name is chosen from the text: a description containing "开始" is sent as
        // start_live, any other as stop_live; description must not be null, or contains throws.
        if (description.contains("开始")) {
            trickStartLive(map);
        } else {
            trickStopLive(map);
        }
    }

    /**
     * 直播间主动静音/取消主动静音
     *
     * @param description 事件名称
     * @param item_id     user_id
     * @param type        主动静音主体
     */
    public static void TRTCLiveSilenceTrickClick(String description, String item_id, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "直播页面");
        map.put("description", description);
        map.put("type", type);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        trickClick(map);
    }

    /**
     * 网络弹框埋点
     *
     * @param description 点下事件名称
     * @param item_id     live_id
     * @param type        弹框结果
     */
    public static void TRTCLiveTrickAlert(String description, String item_id, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "直播页面");
        map.put("description", description);
        map.put("result", type);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        trickClick(map);
    }

    /**
     * 网络质量
     *
     * @param description    type
     * @param item_id        live id
     * @param network_status 网络质量等级
     */
    public static void TRTCLiveTrickNetwork(String description, String item_id, int network_status) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "直播页面");
        map.put("description", description);
        // The quality level goes in as a number, not as text, unlike the other properties.
        map.put("level", network_status);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        trickNetwork(map);
    }

    /**
     * 直播页面点击事件
     */
    public static void TRTCLiveClick(String description, String item_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "直播页面");
        map.put("description", description);
        map.put("item_id", item_id);
        map.put("item_type", "直播");
        trickClick(map);
    }


    /**
     * 推流错误信息
     */
    public static void TRTCLiveErrorMsg(String description, String item_id, String item_type, String result, String remark) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "直播页面");
        map.put("description", description);
        map.put("item_id", item_id);
        // Unlike the other live-page events, item_type comes from the caller here.
        map.put("item_type", item_type);
        map.put("result", result);
        map.put("remark", remark);
        trickErrorMsg(map);
    }


    /**
     * 直播操作
     */
    private static void trickClick(Map<String, Object> map) {
        DataAnalysisManager.getInstance().track("click", map);
    }


    private static void trickStartLive(Map<String, Object> map) {
        DataAnalysisManager.getInstance().track("start_live", map);
    }

    private static void trickStopLive(Map<String, Object> map) {
        DataAnalysisManager.getInstance().track("stop_live", map);
    }

    private static void trickNetwork(Map<String, Object> map) {
        DataAnalysisManager.getInstance().track("network_warning", map);
    }

    private static void trickErrorMsg(Map<String, Object> map) {
        DataAnalysisManager.getInstance().track("error_msg_live", map);
    }

    public static final String DETECT_NETWORK = "detect_network";

    public static final String DETECT_WEBCAM_RESULT = "detect_webcam_result";

    public static final String DETECT_MICROPHONE_RESULT = "detect_microphone_result";
}
