/*
 * Builds property maps for search analytics and sends them through MedChartDataAnalyzer: one event
 * per patient clicked in a result list and one per finished search.
 */
package com.seltetro.patient.search;

import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;
import java.util.Map;

public class SearchPatientStatisticsUtil {

    /**
     * 埋点点击搜索后患者列表
     */
    public static void trackPatientClicked(int index, int patientId, String keyword, String source) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "搜索患者列表页");
        map.put("description", "患者详情");
        map.put("index", index);
        // The patient id is sent as text, while index, result_number and duration keep their
        // numeric types in the map.
        map.put("item_nid", String.valueOf(patientId));
        map.put("keyword", keyword);
        map.put("source", source);
        MedChartDataAnalyzer.trackEvent("search_click", map);
    }

    /**
     * 搜索结束后，埋点
     *
     * @param keyword      关键词
     * @param resultNumber 搜索结果数量
     * @param duration     搜索耗时
     * @param source       搜索入口
     */
    public static void trackSearch(String keyword, int resultNumber, long duration, String source) {
        Map<String, Object> map = new HashMap<>();
        // The item type is fixed, so every search event is reported as a patient search.
        map.put("item_type", "患者");
        map.put("keyword", keyword);
        map.put("result_number", resultNumber);
        map.put("duration", duration);
        map.put("source", source);
        MedChartDataAnalyzer.trackEvent("search", map);
    }

}
