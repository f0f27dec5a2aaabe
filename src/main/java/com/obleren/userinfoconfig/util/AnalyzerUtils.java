package com.obleren.userinfoconfig.util;

import com.welveza.utils.statistics.MedChartDataAnalyzer;

/**
 * Analytics of the user-info pages.
 */
public class AnalyzerUtils {

    public static void trackClickPage(String pageName, String description) {
        MedChartDataAnalyzer.trackClick(pageName, description);
    }
}
