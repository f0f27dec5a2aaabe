/*
 * A table of default endpoint strings for the app's network services. Each is a compile-time
 * constant that callers read directly, with no setup. Most are bare origins with no trailing
 * slash, so a path appended by concatenation needs its own leading slash. A few carry a port, a
 * path or a non-https scheme, as noted below.
 */
package com.obleren.base.constants;

public class HttpConstants {

    /**
     * The default base host. The entries below are separate service hosts, not paths under this
     * one.
     */
    public static final String DEFAULT_HOST_URL = "https://epocket.appvendor.example";

    public static final String DEFAULT_INVITE_URL = "https://invite.appvendor.example";

    public static final String DEFAULT_BUSINESS_URL = "https://drapi.appvendor.example";

    public static final String DEFAULT_CONFIG_URL = "https://config-center.appvendor.example";

    /**
     * Holds the same value as DEFAULT_TECH_URL. The two are separate constants, so changing one
     * leaves the other as it is.
     */
    public static final String DEFAULT_STATISTICS_URL = "https://tech.appvendor.example";

    public static final String DEFAULT_INDEX_URL = "https://www.appvendor.example";

    public static final String DEFAUT_GET_QINIU_URL = "https://tokenstorage.appvendor.example";

    public static final String DEFAULT_UPDATE_URL = "https://update.appvendor.example";

    public static final String DEFAULT_STATIC_URL = "https://static.appvendor.example";

    /**
     * Unlike most entries, this one sits on the second domain that the S0, S1 and social-root
     * constants also use.
     */
    public static final String DEFAULT_MEDICAL_URL = "https://medical.appvendorimg.example";

    public static final String DEFAULT_MEDICAL_PATIENT_URL = "https://medchart-patient-api.appvendor.example";

    public static final String PATIENT_BASE_CONTENT_URL = "https://medchart-content-api.appvendor.example";

    public static final String DEFAULT_CERT_URL = "https://cert.appvendor.example";

    public static final String DEFAULT_S0_IMG_URL = "https://s0.appvendorimg.example";

    public static final String DEFAULT_S1_IMG_URL = "https://s1.appvendorimg.example";

    public static final String DEFAULT_GATE_WAY_URL = "https://gateway.appvendor.example";

    public static final String DEFAULT_MEDIA_CENTER = "https://media-center.appvendor.example";

    public static final String DEFAULT_WXPAGE_URL = "https://wxpage.appvendor.example";

    public static final String DEFAULT_FEEDBACK = "https://feedback.appvendor.example";

    public static final String DEFAULT_CREDITS_URL = "https://credits.appvendor.example";

    public static final String DEFAULT_DICT_URL = "https://dict.appvendor.example";

    public static final String DEFAULT_UAS_URL = "https://uas.appvendor.example";

    public static final String DEFAULT_SOCIAL_ROOT = "https://social.appvendorimg.example";

    public static final String DEFAULT_DISCUSSION_CIRCLE = "https://quan.appvendor.example";

    public static final String DEFAULT_SCHEDULE_URL = "https://schedule-reminder.appvendor.example";

    public static final String DEFAULT_WIRELESS_URL = "https://wireless.appvendor.example";

    /**
     * Uses plain http rather than https, unlike the hosts around it.
     */
    public static final String DEFAULT_USER_EXTEND_URL = "http://userextend.appvendor.example";

    public static final String DEFAULT_AD_SERVICE = "https://ad.appvendor.example";

    public static final String DEFAULT_OPERATION_URL = "https://operation.appvendor.example";

    public static final String DEFAULT_COOPERATION_BASE_URL = "https://medchart-group-api.appvendor.example";

    public static final String DEFAULT_OCEAN_URL = "https://ocean.appvendor.example";

    public static final String DEFAULT_BM_URL = "https://bmapi.appvendor.example";

    public static final String DEFAULT_MED_CLIPS_URL = "https://medchart.appvendor.example";

    public static final String UFlow_URL = "https://uflow.appvendor.example";

    /**
     * Uses plain http with port 8006 and a /sa path, so it is a full endpoint rather than a bare
     * origin. The config constant below uses the same host on port 8007.
     */
    public static final String DEFAULT_SD_SHARE_URL = "http://sd.appvendor.example:8006/sa";

    /**
     * 神策配置接口地址
     */
    public static final String DEFAULT_SD_SHARE_CONFIG_URL = "http://sd.appvendor.example:8007/api/vtrack/config";

    /**
     * 神策debug模式 debug_off
     */
    public static final String DEFAULT_SD_DEBUG_MODE = "debug_off";

    public static final String DEFAULT_PUSH_URL = "https://push.appvendor.example";

    public static final String DEFAULT_XRTC_URL = "https://xrtc.appvendor.example";

    public static final String DEFAULT_XMB_URL = "https://xmb.appvendor.example";

    /**
     * A secure WebSocket address on the same host as DEFAULT_XMB_URL, with a fixed path. It is
     * opened as a socket rather than used as an HTTP base.
     */
    public static final String DEFAULT_XMB_LONG_URL = "wss://xmb.appvendor.example/mc/long";

    public static final String DEFAULT_TECH_URL = "https://tech.appvendor.example";
}
