/*
 * Builds analytics event properties from click details and sends them, with a debug log line, to
 * the DataAnalysisManager singleton. The string overloads fill a fresh HashMap under the fixed
 * keys page, description, source and, when given, type and result. All of them pass through
 * trackClick(Map), which names the event "click"; trackEvent can be called directly for other
 * event names.
 */
package com.welveza.crowd.track;

import com.welveza.statistics.DataAnalysisManager;
import com.drarorel.dossier.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class Track {
    public static void trackClick(String page,String description,String source){
        Map<String,Object> map = new HashMap<>();
        map.put("page",page);
        map.put("description",description);
        map.put("source",source);
        trackClick(map);
    }
    public static void trackClick(String page,String description,String source,String result){
        Map<String,Object> map = new HashMap<>();
        map.put("page",page);
        map.put("description",description);
        map.put("source",source);
        map.put("result",result);
        trackClick(map);
    }

    public static void trackClickType(String page,String description,String type,String source){
        Map<String,Object> map = new HashMap<>();
        map.put("page",page);
        map.put("description",description);
        map.put("source",source);
        map.put("type",type);
        trackClick(map);
    }
    /**
     * Null arguments are stored as null values under their keys, since HashMap accepts them.
     */
    public static void trackClickType(String page,String description,String type,String source,String result){
        Map<String,Object> map = new HashMap<>();
        map.put("page",page);
        map.put("description",description);
        map.put("source",source);
        map.put("type",type);
        map.put("result",result);
        trackClick(map);
    }

    public static void trackClick(Map<String,Object> map) {
        trackEvent("click", map);
    }
    public static void trackEvent(String event, Map<String,Object> map){
        // map.toString() runs before track is called, so a null map throws here and nothing is
        // sent.
        LogUtil.d("trackEvent", event+":"+map.toString());
        DataAnalysisManager.getInstance().track(event, map);
    }
}
