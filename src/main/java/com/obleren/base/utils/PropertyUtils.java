package com.obleren.base.utils;

import com.obleren.base.constants.HttpConstants;

import java.util.Properties;

/**
 * Service addresses of the base libraries. The start hands in the app's settings (R.raw.app);
 * each getter answers its key from them, or the default host of HttpConstants when the key is
 * absent.
 */
public class PropertyUtils {

    private static Properties properties = new Properties();

    public static void initProperties(Properties props) {
        if (props != null) {
            properties = props;
        }
    }

    private static String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static String getPatientBaseUrl() {
        return get("url.patient_base", HttpConstants.DEFAULT_MEDICAL_PATIENT_URL);
    }

    public static String getPatientContentBaseUrl() {
        return get("url.patient_content_base", HttpConstants.PATIENT_BASE_CONTENT_URL);
    }

    public static String getGroupUrl() {
        return get("url.cooperation_base", HttpConstants.DEFAULT_COOPERATION_BASE_URL);
    }

    public static String getConfigUrl() {
        return get("url.config_center", HttpConstants.DEFAULT_CONFIG_URL);
    }

    public static String getUFlowUrl() {
        return get("url.uflow", HttpConstants.UFlow_URL);
    }

    public static String getDictUrl() {
        return get("url.dict", HttpConstants.DEFAULT_DICT_URL);
    }

    public static String getBusinessUrl() {
        return get("url.dr_base", HttpConstants.DEFAULT_BUSINESS_URL);
    }

    public static String getBMUrl() {
        return get("url.bm", HttpConstants.DEFAULT_BM_URL);
    }

    public static String getXrtcUrl() {
        return get("url.xrtc", HttpConstants.DEFAULT_XRTC_URL);
    }

    public static String getScheduleUrl() {
        return get("url.schedule", HttpConstants.DEFAULT_SCHEDULE_URL);
    }

    public static String getMediaCenter() {
        return get("url.media_center", HttpConstants.DEFAULT_MEDIA_CENTER);
    }

    public static String getOceanUrl() {
        return get("url.ocean", HttpConstants.DEFAULT_OCEAN_URL);
    }

    public static String getS1ImgUrl() {
        return get("url.s1_img", HttpConstants.DEFAULT_S1_IMG_URL);
    }

    /**
     * The user centre's environment name; "PRODUCT" is the live one.
     */
    public static String getEnvironmentUserCenter() {
        return get("env.user_center", "PRODUCT");
    }
}
