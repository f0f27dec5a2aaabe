/*
 * Builds analytics event attribute maps and sends them under an event key to the
 * DataAnalysisManager singleton. Every entry point ends in trackEvent, which logs the key and
 * attributes and then forwards them. Click events use the "click" key. Upload results use the
 * medrecord synchronize key, with "successed" or "failed" in result.
 */
package com.welveza.patient.track;

import com.welveza.statistics.DataAnalysisManager;
import com.drarorel.dossier.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * medchart data analyzer
 */
public class MedChartDataAnalyzer {

    /**
     * These are public, non-final statics, so any caller can reassign them. All later events then
     * go out under the new key.
     */
    public static String EVT_KEY_CLICK = "click";
    public static String EVT_KEY_MD_DOWNLOAD = "medchart$synchronize_medrecord";

    /**
     * Fills the four standard click attributes. Keys left unset are simply absent from the map.
     */
    public static void trackClick(String page, String description, String itemNid, String itemType) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("page", page);
        attributes.put("description", description);
        attributes.put("item_nid", itemNid);
        attributes.put("item_type", itemType);
        trackClick(attributes);
    }


    /**
     * 埋点
     *
     * @param attributes 埋点对象
     */
    public static void trackClick(Map<String, Object> attributes) {
        trackEvent(EVT_KEY_CLICK, attributes);
    }

    /**
     * 自定义埋点
     *
     * @param eventKey   KEY
     * @param attributes 对象
     */
    public static void trackEvent(String eventKey, Map<String, Object> attributes) {

        LogUtil.d("trackEvent", eventKey + ":" + attributes.toString());
        // attributes must be non-null, because toString on the line above is called before the
        // tracker sees the map.
        DataAnalysisManager.getInstance().track(eventKey, attributes);
    }

    /**
     * 笔记保存
     */
    public static void trackNoteSave(String action_type, String type, String itemNid, String result, String reason) {
        HashMap<String, Object> attributes = new HashMap<>();
        // action_type is stored under the "item_type" key, not "action_type".
        attributes.put("item_type", action_type);
        attributes.put("type", type);
        attributes.put("item_nid", itemNid);
        attributes.put("result", result);
        attributes.put("reason", reason);
        trackEvent("note_save", attributes);
    }


    /**
     * 上传成功
     */
    public static void trackUploadSuccess(String time, String patientId) {
        // Only the two upload helpers catch exceptions from tracking. The other methods let them
        // reach the caller.
        try {
            Map<String, Object> prop = new HashMap<String, Object>();
            // The success event puts the given time in reason. The failure variant below puts the
            // error message there instead.
            prop.put("result", "successed");
            prop.put("action_type", "upload");
            prop.put("reason", time);
            prop.put("item_nid", patientId);
            prop.put("action", "create");
            trackEvent(EVT_KEY_MD_DOWNLOAD, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件上传失败
     */
    public static void trackFileUploadError(String msg, String patientId) {
        try {
            Map<String, Object> prop = new HashMap<String, Object>();
            prop.put("result", "failed");
            prop.put("action_type", "upload");
            prop.put("reason", msg);
            prop.put("item_nid", patientId);
            prop.put("action", "create");
            trackEvent(EVT_KEY_MD_DOWNLOAD, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
