/*
 * Wraps DataAnalysisManager for analytics: one-time setup, then helpers that build property maps
 * for page views, clicks, floating-window ads and shares. init configures the Sensors Data SDK and
 * registers the user and super properties. It must run before the track calls are expected to be
 * sent. Most click helpers go through trackClick into trackEvent(Map), which logs before tracking.
 * Property holds the shared map keys and Source holds the values used under the source key.
 */
package com.welveza.utils.statistics;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.welveza.statistics.DataAnalysisManager;
import com.obleren.base.utils.DeviceUuidFactory;

import java.util.HashMap;
import java.util.Map;

public class MedChartDataAnalyzer {

    /**
     * Event names used by this class and MedChartDataAnalyzerHelper. They are passed as the
     * eventName argument of trackEvent or track.
     */
    public static String EVT_KEY_APP_RESUME = "app_resume";
    public static String EVT_KEY_APP_ACTVATION = "activation";
    public static String EVT_KEY_PT_CS = "medchart$conversation";
    public static String EVT_KEY_CLEAN_SPACE = "clean_space";
    public static String EVT_KEY_CLEAN_CACHE = "clean";
    public static String EVT_KEY_CLICK = "click";
    public static String EVT_KEY_SORT = "sort";
    public static String EVT_KEY_DELETE_TAG = "unbundle";
    public static String EVT_KEY_INFO_SAVE = "infor_save";
    public static String EVT_KEY_SHARE_OUT = "share_out";
    public static String EVT_KEY_MC_VOICE = "medchart$voice";
    public static String EVT_KEY_MD_DOWNLOAD = "medchart$synchronize_medrecord";
    public static String EVT_KEY_FACE_RECOGNITION_START = "face_recognition_start";
    public static String EVT_KEY_FACE_RECOGNITION_DONE = "face_recognition_done";

    /**
     * Configures the SDK, then identifies the user, registers super properties and tracks the
     * install, in that order, all on the same DataAnalysisManager instance.
     */
    public static void init(Context context, String build, String channel, String userId) {
        // The server and remote-config URLs come from AppUrls. The SDK's own logging is turned
        // off, while channel callback events are added automatically.
        SAConfigOptions options = new SAConfigOptions(AppUrls.SENSORS_DATA_SHARE)
                .setRemoteConfigUrl(AppUrls.SENSORS_DATA_SHARE_CONFIG);
        options.enableAutoAddChannelCallbackEvent(true)
                .enableLog(false);
        DataAnalysisManager.getInstance().initNewConfig(context, options);

        // Super properties registered once here. They cover app name, build environment, channel
        // and device id.
        Map<String, Object> properties = new ArrayMap<>();
        properties.put("app_name", build);
        properties.put("build_type", MedclipsPropertyUtil.getInstance().getServiceEnvironment());
        properties.put("channel_source", channel);
        // The device id is the device UUID with a "d:" prefix. For example, UUID "abc" is sent as
        // "d:abc".
        properties.put("device_id", "d:"+ DeviceUuidFactory.getDeviceUuid(context));

        DataAnalysisManager.getInstance().identifyUser(userId);
        DataAnalysisManager.getInstance().registerSuperProperties(properties);
        DataAnalysisManager.getInstance().trackAppInstall();
    }


    /**
     * The properties map must be non-null, because toString() is called on it for the debug log
     * before tracking.
     */
    public static void trackEvent(String eventName, Map<String, Object> properties){
        LogUtil.d("trackEvent", eventName + ":" + properties.toString());
        DataAnalysisManager.getInstance().track(eventName, properties);
    }

    /**
     * Callers in this document pass alternating key and value strings, such as "class_name", name.
     * Only the event name is logged.
     */
    public static void trackEvent(String eventName, String... args){
        LogUtil.d("trackEvent", eventName);
        DataAnalysisManager.getInstance().track(eventName, args);
    }

    /**
     * Debug-logs the map, then hands it to trackPage. Like trackEvent, the map must be non-null.
     */
    public static void trackPageView(Map<String, Object> properties){
        LogUtil.d("trackPage", properties.toString());
        DataAnalysisManager.getInstance().trackPage(properties);
    }

    /**
     * Tracks the page name under the page key without logging.
     */
    public static void trackPageView(String pageName){
        DataAnalysisManager.getInstance().trackPage(Property.PAGE, pageName);
    }

    /**
     * Source is put even when null or blank, unlike the three-argument overload below.
     */
    public static void trackPageView(String pageName, String source){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.SOURCE, source);
        trackPageView(properties);
    }

    /**
     * Page is always set. Source and item type are added only when non-blank, so ("home", "",
     * "book") sends only page and item_type.
     */
    public static void trackPageView(String pageName, String source, String itemType){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        if (StringUtils.isNotBlank(source)) {
            properties.put(Property.SOURCE, source);
        }
        if (StringUtils.isNotBlank(itemType)) {
            properties.put(Property.ITEM_TYPE, itemType);
        }
        trackPageView(properties);
    }


    /**
     * Each trackClick overload builds a map and sends it through trackClick(Map) as the "click"
     * event.
     */
    public static void trackClick(String pageName, String description){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.DESCRIPTION, description);
        trackClick(properties);
    }

    public static void trackClick(String pageName, String description, String source){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.DESCRIPTION, description);
        properties.put(Property.SOURCE, source);
        trackClick(properties);
    }


    /**
     * All four values are put as given, including null ones.
     */
    public static void trackClick(String pageName, String description, String itemId, String itemType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.DESCRIPTION, description);
        properties.put(Property.ITEM_ID, itemId);
        properties.put(Property.ITEM_TYPE, itemType);
        trackClick(properties);
    }

    /**
     * Same as the four-argument trackClick, without the item type.
     */
    public static void trackClickWithItemId(String pageName, String description, String itemId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.DESCRIPTION, description);
        properties.put(Property.ITEM_ID, itemId);
        trackClick(properties);
    }

    /**
     * 埋点
     */
    public static void trackClick(Map<String, Object> parameter){
        // Routes through trackEvent, so every click is debug-logged before it is tracked.
        trackEvent(MedChartDataAnalyzer.EVT_KEY_CLICK, parameter);
    }

    /**
     * 显示浮窗埋点
     */
    public static void trackFloatingWindowShow(String url, String description, int bannerId, String channel){
        // Sent directly to DataAnalysisManager as alternating keys and values, with bannerId as an
        // int. It is not debug-logged. Exposure and click share the event name "floating_ad" and
        // differ only in the action value.
        DataAnalysisManager.getInstance().track("floating_ad",
                Property.ACTION, "float_expose", Property.URL, url,
                Property.DESCRIPTION, description, "banner_id", bannerId, Property.CHANNEL, channel);
    }

    /**
     * 浮窗点击埋点
     */
    public static void trackFloatingWindowClick(String url, String description, int bannerId, String channel){
        // Same layout as trackFloatingWindowShow, with action "float_click".
        DataAnalysisManager.getInstance().track("floating_ad",
                Property.ACTION, "float_click", Property.URL, url,
                Property.DESCRIPTION, description, "banner_id", bannerId, Property.CHANNEL, channel);
    }

    /**
     * Another "floating_ad" action, carrying only the URL.
     */
    public static void trackFloatingWindowClickCircleLoadUrl(String url){
        DataAnalysisManager.getInstance().track("floating_ad", Property.ACTION, "float_click_loadUrl",
                Property.URL, url);
    }

    /**
     * Recorded as a "click" event with page, item type and item title.
     */
    public static void trackDirecTrainGo(String pageName, String itemType, String item_title){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.ITEM_TYPE, itemType);
        properties.put(Property.ITEM_TITLE, item_title);
        trackClick(properties);
    }

    /**
     * Recorded as a "click" event. The third argument is put under the ITEM_TITLE key.
     */
    public static void trackDirecTrainClick(String pageName, String description, String itemId){
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.PAGE, pageName);
        properties.put(Property.DESCRIPTION, description);
        properties.put(Property.ITEM_TITLE, itemId);
        trackClick(properties);
    }

    /**
     * Goes straight to DataAnalysisManager as the "share" event, so it is not debug-logged.
     * ShareUtils' board listener calls it on each platform pick.
     */
    public static void trackShare(String itemType, String itemId,
                                  String itemTitle, String channel, String type) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Property.ITEM_TYPE, itemType);
        properties.put(Property.ITEM_ID, itemId);
        properties.put(Property.ITEM_TITLE, itemTitle);
        properties.put(Property.CHANNEL, channel);
        properties.put(Property.TYPE, type);
        DataAnalysisManager.getInstance().track("share", properties);
    }

    /**
     * Property key names shared by the tracking helpers. Most are String constants.
     */
    public static final class Property{
        public final static String PAGE = "page";
        public final static String DESCRIPTION = "description";
        public final static String ITEM_ID = "item_nid";
        public final static String ITEM_TYPE = "item_type";
        public final static String TYPE = "type";
        public final static String SOURCE = "source";
        public final static String SEARCH_TYPE = "search_type";
        public final static String VERSION = "version";
        public final static String DURATION = "duration";
        public final static String SIZE = "size";
        public final static String INDEX = "index";
        public final static String RESULT = "result";
        public final static String REASON = "reason";
        public final static String ACTION = "action";
        public final static String RANK = "rank";
        public final static String URL = "url";
        public final static String CHANNEL = "channel";
        public final static String SEARCH_ORDER = "order";
        public final static String SEARCH_FILTER = "filter";
        public final static String RESULT_NUM = "result_number";
        public final static String IS_RECOMMEND = "is_recommend";
        public final static String ITEM_TITLE = "item_title";
        public final static String KEYWORD = "keyword";
        public final static String ITEM_VERSION = "item_version";
        public final static String FEED_TAG = "feed_tag";
        public final static String OBJECT_ID = "object_id";
        public final static String MESSAGE_ID = "message_id";
        /**
         * LABEL and KEYVALUE are typed Object, so they fit Map<String, Object> only as values, not
         * as keys.
         */
        public final static Object LABEL = "label";
        public final static Object KEYVALUE = "keyvalue";
        public final static String HAVE_SUGGEST = "have_suggest";
        public final static String HAVE_LABEL = "have_label";
        /**
         * Value strings rather than keys, meant to be put under RESULT.
         */
        public final static String RESULT_FAILED = "failed";
        public final static String RESULT_SUCCESS = "success";
        public final static String RESULT_INTERRUPT = "interrupt";
        public final static String RECOMMEND_TYPE = "recommend_type";
        public static final String FEED_STYLE = "feed_style";
    }

    /**
     * Values for the source property. GUIDE... and LITERATURE_GALLERY_DETAIL_PAGE share their text
     * with LITERATURE_DETAIL_PAGE, so events using either look the same in the data.
     */
    public static final class Source{
        public final static String HOME_PAGE = "首页";
        public final static String DISCUSS_CIRCLE = "诊疗圈推荐";
        public final static String GUIDE_DETAIL_PAGE = "指南详情页";
        public final static String BOOK_DETAIL_PAGE = "图书详情页";
        public final static String LITERATURE_DETAIL_PAGE = "文献详情页";
        public final static String GUIDE_DETAIL_PAGE_RECOMMEND = "指南详情页推荐";
        public final static String LITERATURE_GALLERY_DETAIL_PAGE = "文献详情页";
        public final static String JOUNAL_LITERATURE_LIST_PAGE = "期刊内的文献列表页";
        public final static String JOUNAL_LIST_PAGE = "期刊列表页";
        public final static String GUIDE_LIST_PAGE = "指南列表页";
        public final static String BANNER = "banner";
        public final static String SEARCH = "搜索";
        public final static String OTHER = "其他";
        public static final String BOOK_HOME = "图书首页";
        public static final String BOOK_COMMEND = "图书推荐";
        public static final String PUSH = "push";
        public static final String OUT_BROWSER = "外部浏览器";
        public static final String FAVOURITE = "收藏";
    }
}
