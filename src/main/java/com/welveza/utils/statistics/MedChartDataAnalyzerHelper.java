/*
 * Builds event-specific property maps for medical-record tasks, such as cleanup, info saves,
 * sharing out, voice, activation, uploads and live cancel. Most methods hand the map to
 * MedChartDataAnalyzer.trackEvent, which logs and then tracks. trackRecognize instead calls
 * DataAnalysisManager directly. Upload and recognize tracking catch and print any exception, so
 * analytics errors there never reach the caller.
 */
package com.welveza.utils.statistics;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.welveza.statistics.DataAnalysisManager;

import java.util.HashMap;
import java.util.Map;

public class MedChartDataAnalyzerHelper {

    /**
     * The size is stored as a boxed float under the size key.
     */
    public static void trackCleanSpace(float size, String itemType){
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.SIZE, size);
        properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, itemType);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CLEAN_SPACE, properties);
    }

    public static void trackInfoSave(String itemId, String itemType, String action, String type){
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.ITEM_ID, itemId);
        properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, itemType);
        properties.put(MedChartDataAnalyzer.Property.ACTION, action);
        properties.put(MedChartDataAnalyzer.Property.TYPE, type);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_INFO_SAVE, properties);
    }

    /**
     * Always tagged with item type "病历". The channel label is stored under the source key, and
     * result and reason are stored as given. ShareListener sends "succeeded" with an empty reason,
     * or "failed" with the error message.
     */
    public static void trackShareOut(String medicalRecordUid, String channel, String result, String reason) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, "病历");
        properties.put(MedChartDataAnalyzer.Property.ITEM_ID, medicalRecordUid);
        properties.put(MedChartDataAnalyzer.Property.SOURCE, channel);
        properties.put(MedChartDataAnalyzer.Property.RESULT, result);
        properties.put(MedChartDataAnalyzer.Property.REASON, reason);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_SHARE_OUT, properties);
    }

    public static void trackRecognize(String type){
        try {
            // Tracks the voice event with action "click" and the given type under the page key. It
            // bypasses trackEvent, so it is not debug-logged.
            DataAnalysisManager.getInstance().track(MedChartDataAnalyzer.EVT_KEY_MC_VOICE,
                    new String[]{MedChartDataAnalyzer.Property.ACTION, "click", MedChartDataAnalyzer.Property.PAGE, type});
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackActivation(){
        // Reads the stored last version from shared preferences through the application instance.
        int lastVersion = MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance());
        //用户激活
        if (lastVersion == -1) {
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APP_ACTVATION);
        }
    }

    public static void trackTagSave(String action, String source, String title){
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.ACTION, action);
        properties.put(MedChartDataAnalyzer.Property.SOURCE, source);
        // Uses the literal key "title", not Property.ITEM_TITLE.
        properties.put("title", title);
        MedChartDataAnalyzer.trackEvent("tag_save", properties);
    }

    public static void trackTbs(int result, String desc){
        HashMap<String, Object> properties = new HashMap<>();
        // The result is stored as a boxed int.
        properties.put(MedChartDataAnalyzer.Property.RESULT, result);
        properties.put(MedChartDataAnalyzer.Property.DESCRIPTION, desc);
        MedChartDataAnalyzer.trackEvent("tbs", properties);
    }

    public static void trackPreUpload(String actionType, String uid, String itemNid){
        HashMap<String, Object> properties = new HashMap<>();
        // Literal keys "action_type" and "uid" sit alongside item_nid.
        properties.put("action_type", actionType);
        properties.put("uid", uid);
        properties.put(MedChartDataAnalyzer.Property.ITEM_ID, itemNid);
        MedChartDataAnalyzer.trackEvent("tech_synchronize_pre_upload", properties);
    }

    public static void trackAppResume(String className){
        // Uses the varargs trackEvent with one key and value pair, "class_name" and the class
        // name.
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_APP_RESUME, "class_name", className);
    }

    /**
     * 记录上传单个病历失败的情况
     * @param errorMsg 失败原因
     * @param msgId 病历id
     */
    public static void trackFileUploadError(String errorMsg, String msgId){
        try {
            // Fixed fields mark a failed upload with action "create". Only reason and item id
            // vary.
            Map<String, Object> properties = new HashMap<>();
            properties.put(MedChartDataAnalyzer.Property.RESULT, "failed");
            properties.put("action_type", "upload");
            properties.put(MedChartDataAnalyzer.Property.REASON, errorMsg);
            properties.put(MedChartDataAnalyzer.Property.ITEM_ID, msgId);
            properties.put(MedChartDataAnalyzer.Property.ACTION, "create");
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, properties);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 记录上传病历成功的情况
     * @param errorMsg 原因
     * @param msgId 病历id
     */
    public static void trackUploadSuccess(String errorMsg, String msgId){
        try {
            Map<String, Object> properties = new HashMap<>();
            // The result is the literal "successed", not Property.RESULT_SUCCESS ("success"), so
            // queries must match that text. The errorMsg argument is still stored as the reason.
            properties.put(MedChartDataAnalyzer.Property.RESULT, "successed");
            properties.put("action_type", "upload");
            properties.put(MedChartDataAnalyzer.Property.REASON, errorMsg);
            properties.put(MedChartDataAnalyzer.Property.ITEM_ID, msgId);
            properties.put(MedChartDataAnalyzer.Property.ACTION, "create");
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, properties);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackCancelLive(String page, String itemId) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, page);
        properties.put(MedChartDataAnalyzer.Property.DESCRIPTION, "取消直播");
        // Uses the literal key "item_id", which differs from Property.ITEM_ID ("item_nid").
        properties.put("item_id", itemId);
        properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, "直播");
        MedChartDataAnalyzer.trackEvent("cancel_live", properties);
    }
}
