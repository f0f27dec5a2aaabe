/*
 * Wraps the analytics SDK DataAnalysisManager for the app's event tracking. It holds event names,
 * property keys and source labels as string constants, and its helpers build property maps from
 * them. init must run first: it sets up the SDK, then registers properties sent with every event
 * and names the user. The click helpers all end in trackEvent under the "click" event, and the
 * page-view helpers end in DataAnalysisManager.trackPage. The floating-window and share helpers
 * call track directly.
 */
package com.welveza.followup.utils;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.models.SensorDataConfig;
import com.obleren.base.utils.DeviceUuidFactory;
import com.drarorel.dossier.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class MedChartDataAnalyzer {
    /**
     * These event names are public static but not final, so any code can reassign them for
     * everyone.
     */
    public static String EVT_KEY_PT_CS = "medchart$conversation";
    public static String EVT_KEY_MC_SO = "medchart$soultion";
    public static String EVT_KEY_MR_SEARCH = "medchart$search";
    public static String EVT_KEY_CREATE_REMIND = "medchart$remind";
    public static String EVT_KEY_MD_DOWNLOAD = "medchart$synchronize_medrecord";
    /***语音录入**/
    public static String EVT_KEY_MC_VOICE = "medchart$voice";

    //点击事件
    public static String EVT_KEY_CLICK = "click";
    /**
     * "push" is also the value of Source.PUSH, so the same string serves as an event name and as a
     * source label.
     */
    public static String EVT_KEY_PUSH = "push";
    public static String EVT_KEY_SHARE_OUT  = "share_out"; //分享到外部
    public static String EVT_KEY_INFO_SAVE  = "infor_save"; //收藏
    public static String EVT_KEY_SO_BOUND = "solution_bound";//解决方案绑定

    //搜索
    public static String EVT_KEY_SEARCH = "search";

    public static String EVT_KEY_MED_SEARCH = "med_search";
    //搜索的结果点击
    public static String EVT_KEY_SEARCH_Cl  = "search_click";
    public static String EVT_KEY_MED_SEARCH_CLICK = "med_click";

    //标签页排序
    public static String EVT_KEY_SORT = "sort";

    /**
     * The "unbundle" event name.
     */
    public static String EVT_KEY_DELETE_TAG = "unbundle";


    /**
     * "clean_space" and "clean" are separate event names.
     */
    public static String EVT_KEY_CLEAN_SPACE = "clean_space";
    public static String EVT_KEY_CLEAN_CACHE = "clean";

    public static String EVT_KEY_APP_ACTVATION = "activation";

    //进入app
    public static String EVT_KEY_APP_RESUME = "app_resume";

    //诊疗问题
    public static String EVT_KEY_APPLY_RE = "pe_chosen";


    /**
     * "solution_chosen" is the solution choice, and "pe_chosen" above is the diagnosis-question
     * choice.
     */
    public static String EVT_KEY_APPLY_SO = "solution_chosen";


    /**
     * Property keys used in the maps built below. LABEL and KEYVALUE are typed Object while the
     * rest are String.
     */
    public static final class Property {
        public static final Object LABEL = "label";
        public static final Object KEYVALUE = "keyvalue";
        public static final String VERSION = "version";
        public static final String DURATION = "duration";
        public static final String RESULT = "result";
        public static final String REASON = "reason";

        public static final String PAGE = "page";
        public static final String OBJECT_ID = "object_id";
        public static final String ACTION = "action";
        public static final String DESCRIPTION = "description";

        //分享
        public static final String ITEM_TYPE = "item_type";
        /**
         * The key is "item_nid" even though the constant is named ITEM_ID, and
         * trackClickWithItemId and trackShare both report under it.
         */
        public static final String ITEM_ID = "item_nid";//          文章的nid
        public static final String CHANNEL = "channel"; //  分享渠道
        public static final String TYPE = "type"; //   类型
        public static final String ITEM_TITLE = "item_title"; //   分享文章的标题
        public static final String RANK = "rank";// 排名
        public static final String SIZE = "size";
        public static final String MESSAGE_ID = "message_id";
        public static final String SOURCE = "source";

        public static final String URL = "url";

        public static final String KEYWORD = "keyword";
        public static final String RESULT_NUM = "result_number";
        public static final String RECOMMEND_TYPE = "recommend_type";
        public static final String IS_RECOMMEND = "is_recommend"; //是否是推荐的
        public static final String INDEX = "index"; //位置排序

        public static final String ITEM_VERSION = "item_version";//文章版本号


        /**
         * Values for the RESULT key, not keys themselves.
         */
        public static final String RESULT_SUCCESS = "success";
        public static final String RESULT_FAILED = "failed";
        public static final String RESULT_INTERRUPT = "interrupt";


        //搜索
        public static final String HAVE_LABEL = "have_label";
        public static final String HAVE_SUGGEST = "have_suggest";
        public static final String SEARCH_TYPE = "search_type";
        public static final String SEARCH_ORDER = "order";
        public static final String SEARCH_FILTER = "filter";


        public static final String FEED_STYLE = "feed_style";
        public static final String FEED_TAG = "feed_tag";

    }



    /**
     * Values for the SOURCE property. Most are Chinese display labels, and they appear in reports
     * exactly as written.
     */
    public static final class Source {
        public final static String PUSH = "push";//推送
        public final static String OTHER = "其他";//其他
        public final static String HOME_PAGE = "首页";//首页
        public final static String BANNER = "banner";//banner
        public final static String OUT_BROWSER = "外部浏览器";    //外部浏览器打开
        public final static String SEARCH = "搜索";    //搜索


        public final static String JOUNAL_LIST_PAGE = "期刊列表页";    //期刊列表页
        public final static String JOUNAL_LITERATURE_LIST_PAGE = "期刊内的文献列表页";    // 期刊内的文献列表页
        public final static String LITERATURE_DETAIL_PAGE = "文献详情页";  // 文献详情页
        /**
         * Has the same value as LITERATURE_DETAIL_PAGE, so these two sources can't be told apart
         * in the data.
         */
        public final static String LITERATURE_GALLERY_DETAIL_PAGE = "文献详情页";  // 文献详情页


        public static final String GUIDE_LIST_PAGE = "指南列表页";    //指南列表页
        public final static String GUIDE_DETAIL_PAGE = "指南详情页";  // 指南详情页
        public final static String GUIDE_DETAIL_PAGE_RECOMMEND = "指南详情页推荐";  // 指南详情页推荐
        public final static String BOOK_HOME = "图书首页";  //图书首页
        public final static String BOOK_COMMEND = "图书推荐";  //图书推荐
        public final static String BOOK_DETAIL_PAGE= "图书详情页";  // 图书详情页


        //收藏
        public final static String FAVOURITE= "收藏";


        //诊疗圈
        public final static String DISCUSS_CIRCLE= "诊疗圈推荐";
    }

    /**
     * 初始化 神策
     */
    public static void init(Context context,  String channelName,String channelId,String userName) {
        // The SDK config is set before initConfig, with debug mode off and the share URLs taken
        // from AppUrls.
        SensorDataConfig config = new SensorDataConfig();
        config.setDebugMode("debug_off");
        config.setsAShareConfigUrl(AppUrls.SENSORS_DATA_SHARE_CONFIG);
        config.setsAShareUrl(AppUrls.SENSORS_DATA_SHARE);
        DataAnalysisManager.getInstance().initConfig(context.getApplicationContext(), config);
        // These super properties go out with every later event. The device id gets a "d:" prefix
        // and is read through the application instance, not the context passed in.
        Map<String, Object> properties = new ArrayMap<>();
        properties.put("app_name", channelName);
        properties.put("build_type", MedclipsPropertyUtil.getInstance().getServiceEnvironment());
        properties.put("channel_source", channelId);
        properties.put("device_id", "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
        DataAnalysisManager.getInstance().registerSuperProperties(properties);
        // Sets the user right after setup. identifyUser below lets callers change it later, for
        // example after login.
        DataAnalysisManager.getInstance().identifyUser(userName);
    }

    public static void identifyUser(String userId) {
        DataAnalysisManager.getInstance().identifyUser(userId);
    }

    public static void trackEvent(String eventId, Map<String, Object> properties) {
        // properties must not be null, because it is logged through toString before tracking.
        LogUtil.d("trackEvent", eventId + ":" + properties.toString());
        DataAnalysisManager.getInstance().track(eventId, properties);
    }

    public static void trackEvent(String eventId, String ... keyValue) {
        LogUtil.d("trackEvent", eventId);
        // Passes the varargs straight on as alternating key and value strings, for example
        // ("page", "home"). Only the event id is logged.
        DataAnalysisManager.getInstance().track(eventId, keyValue);
    }

    /**
     * 点击点
     * @param pageName 页面名
     * @param btnName
     */
    public static void trackClick(String pageName , String btnName) {
        // Sends the click event with page and description. The three- and four-argument forms add
        // a source or an item id to the same map.
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, pageName);
        properties.put(MedChartDataAnalyzer.Property.DESCRIPTION, btnName);
        trackClick(properties);
    }

    /**
     * 点击点 有来源
     * @param pageName
     * @param btnName
     * @param source
     */
    public static void trackClick(String pageName , String btnName, String source ) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, pageName);
        properties.put(MedChartDataAnalyzer.Property.DESCRIPTION, btnName);
        properties.put(MedChartDataAnalyzer.Property.SOURCE, source);

        trackClick(properties);
    }


    /**
     * 带有唯一标识符的点击事件
     * @param pageName   页面名
     * @param btnName
     * @param uuidString  唯一标识   eg 指南id   文章id
     */
    public static void trackClickWithItemId(String pageName , String btnName , String uuidString) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, pageName);
        properties.put(MedChartDataAnalyzer.Property.DESCRIPTION, btnName);
        properties.put(Property.ITEM_ID, uuidString);
        trackClick(properties);
    }

    /**
     * Every click helper routes through here, so they all share the EVT_KEY_CLICK event name.
     */
    public static void trackClick(Map<String, Object> properties) {
        trackEvent(EVT_KEY_CLICK, properties);
    }

    public static Action1<Void> trackClickAction(String pageName , String btnName ) {
        // Ignores the emitted value and tracks the same page and button captured when the action
        // was made, each time it runs.
        return aVoid -> {
            trackClick(pageName, btnName);

        };
    }


    /**
     * 页面浏览
     * @param properties
     */
    public static void trackPageView(Map<String, Object> properties) {
        LogUtil.d("trackPage", properties.toString());
        // Unlike trackEvent, this sends no event name of its own: the SDK's page call takes only
        // the property map.
        DataAnalysisManager.getInstance().trackPage(properties);
    }



    public static void trackPageView(String pageName) {
        // Uses the key-value form of trackPage instead of building a map.
        DataAnalysisManager.getInstance().trackPage(MedChartDataAnalyzer.Property.PAGE, pageName);
    }

    public static void trackPageView(String pageName, String source) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, pageName);
        properties.put(MedChartDataAnalyzer.Property.SOURCE, source);

        trackPageView(properties);
    }

    public static void trackPageView(String pageName, String source, String itemType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.PAGE, pageName);
        // Blank source and item type are left out of the map, not sent as empty values.
        if (StringUtils.isNotBlank(source)) {
            properties.put(MedChartDataAnalyzer.Property.SOURCE, source);

        }
        if (StringUtils.isNotBlank(itemType)) {
            properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, itemType);
        }
        trackPageView(properties);
    }


    public static Action1<Void> trackPageViewAction(String pageName, String source) {
        // The page and source are captured when the action is made, and each emission tracks them
        // again.
        return aVoid -> {
            trackPageView(pageName,source);

        };
    }


    /**
     * 浮窗埋点相关
     */
    public static void trackFloatingWindowShow(String url, String desc, int bannerId, String channel) {
        // Both floating-window helpers send the "floating_ad" event and differ only in the action
        // value, either float_expose or float_click. The int bannerId is passed in among the
        // string arguments.
        DataAnalysisManager.getInstance().track("floating_ad",
                "action", "float_expose",
                "url", url,
                "description", desc,
                "banner_id", bannerId,
                "channel", channel);
    }

    public static void trackFloatingWindowClick(String url, String desc, int bannerId, String channel) {
        DataAnalysisManager.getInstance().track("floating_ad",
                "action", "float_click",
                "url", url,
                "description", desc,
                "banner_id", bannerId,
                "channel", channel);
    }

    public static void trackShare( String type , String nid,String title,String channel,String sourceType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MedChartDataAnalyzer.Property.ITEM_TYPE, type);
        properties.put(MedChartDataAnalyzer.Property.ITEM_ID, nid);
        properties.put(MedChartDataAnalyzer.Property.ITEM_TITLE, title);
        properties.put(MedChartDataAnalyzer.Property.CHANNEL, channel);
        properties.put(MedChartDataAnalyzer.Property.TYPE, sourceType);
        // Sends under the literal event name "share", not EVT_KEY_SHARE_OUT. sourceType goes under
        // the "type" key and the channel under "channel".
        DataAnalysisManager.getInstance().track("share", properties);
    }


}
