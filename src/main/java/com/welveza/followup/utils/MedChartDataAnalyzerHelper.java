/*
 * Records analytics events for follow-up actions. Each method copies its arguments into a new
 * HashMap under fixed snake_case keys, sometimes adds constant values, and passes the map to
 * MedChartDataAnalyzer with an event key. Most methods call trackEvent. trackSendEducation uses
 * trackClick, trackLinkRecordPageView uses trackPageView, trackAppResume passes a single key and
 * value, and trackRecognize calls DataAnalysisManager directly. The class holds no state, so the
 * methods can be called in any order.
 */
package com.welveza.followup.utils;

import com.welveza.followup.domain.FollowupPatient;
import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 数据统计埋点
 */

public class MedChartDataAnalyzerHelper {

    public static void trackCleanSpace(float size, String itemType) {
        Map<String, Object> map = new HashMap<>();
        // The float is boxed into the map as a Float, with no unit conversion or rounding here.
        map.put("size", size);
        map.put("item_type", itemType);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CLEAN_SPACE, map);
    }

    public static void trackInfoSave(String itemNid, String itemType, String action, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", itemNid);
        map.put("item_type", itemType);
        map.put("action", action);
        map.put("type", type);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_INFO_SAVE, map);
    }

    public static void trackShareOut(String itemNid, String source, String result, String reason){
        Map<String, Object> map = new HashMap<>();
        // item_type is always 病历 for this event, so callers supply only the record id, source,
        // result and reason.
        map.put("item_type", "病历");
        map.put("item_nid", itemNid);
        map.put("source", source);
        map.put("result", result);
        map.put("reason", reason);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SHARE_OUT, map);
    }

    public static void trackRecognize(String page) {
        // Any Exception from the statistics call is printed and dropped, so a tracking failure
        // does not reach the caller. Methods without such a try let exceptions propagate.
        try {
            // Properties go as a flat array laid out key, value, key, value: action with click,
            // then page with the caller's page.
            DataAnalysisManager.getInstance()
                    .track(MedChartDataAnalyzer.EVT_KEY_MC_VOICE, new String[]{"action", "click", "page", page});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackApplyResource(String itemNid, String itemTitle) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", itemNid);
        map.put("item_title", itemTitle);
        map.put("description", "选为我的患教");
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APPLY_RE, map);
    }

    public static void trackTagSave(String action, String source, String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("source", source);
        map.put("title", title);
        // The event name is a string literal rather than a MedChartDataAnalyzer constant, so
        // renaming the event means editing this string.
        MedChartDataAnalyzer.trackEvent("tag_save", map);
    }

    public static void trackPreUpload(String actionType, String uid, String itemNid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action_type", actionType);
        map.put("uid", uid);
        map.put("item_nid", itemNid);
        // Same literal event-name pattern as trackTagSave. uid comes from the caller rather than
        // being read from the current session here.
        MedChartDataAnalyzer.trackEvent("tech_synchronize_pre_upload", map);
    }

    public static void trackAppResume(String className) {
        // Uses the trackEvent overload that takes one property name and value instead of a map.
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APP_RESUME, "class_name", className);
    }

    /** 上传文件失败时，统计 result, reason*/
    public static void trackFileUploadError(String reason, String itemNid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Only reason and itemNid vary. result, action_type and action are fixed, and the
            // event is sent under EVT_KEY_MD_DOWNLOAD.
            map.put("result", "failed");
            map.put("action_type", "upload");
            map.put("reason", reason);
            map.put("item_nid", itemNid);
            map.put("action", "create");
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSendEducation(String itemNid, String itemTitle) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "患教详情页");
        map.put("description", "发送患教");
        map.put("item_nid", itemNid);
        map.put("item_title", itemTitle);
        // trackClick takes no event key, so page and description in the map identify which click
        // this was.
        MedChartDataAnalyzer.trackClick(map);
    }

    public static void trackEducation(Map<String, Object> map) {
        try {
            // The caller builds the map, so its keys go out unchanged under EVT_KEY_MC_SO.
            // Exceptions are printed and dropped.
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MC_SO, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSolutionBound(String itemNid, String itemTitle, String patientId) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", itemNid);
        map.put("item_title", itemTitle);
        map.put("patient_id", patientId);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SO_BOUND, map);
    }

    public static void trackFollowupApplySolution(String itemNid, String itemTitle) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_nid", itemNid);
        map.put("item_title", itemTitle);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APPLY_SO, map);
    }

    public static void trackLinkRecordPageView(String page) {
        // The fixed page name 关联病历页 goes first and the caller's page second.
        MedChartDataAnalyzer.trackPageView("关联病历页", page);
    }

    public static void trackDeletePatient(FollowupPatient patient, String source) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("item_type","患者");
        // patient must be non-null, because its id and name are read before anything is tracked.
        map.put("item_nid", patient.getId());
        map.put("item_title", patient.getPatientName());
        map.put("source",source);
        MedChartDataAnalyzer.trackEvent("delete", map);
    }
}
