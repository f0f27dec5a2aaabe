/*
 * Holds the app's endpoint addresses as string constants and builds template page addresses from
 * them. Some constants are fixed literals. The others are read from
 * MedclipsPropertyUtil.getInstance() getters, sometimes with a path appended, once when the class
 * is first initialized, so later changes to those properties never reach them. Fields are
 * initialized in source order, so the property utility must be usable before any field here is
 * first touched; an exception it throws then surfaces as ExceptionInInitializerError. The three
 * static helpers append a type query parameter to any URL, choosing "?" or "&" by whether a query
 * string already appears to be present.
 */
package com.welveza.followup.utils;

public class AppUrls {

    /**
     * Package-private root addresses, visible only inside this package; no code in this class
     * reads any of them.
     */
    static final String DEFAULT_ATTACHMENT_DOWNLOAD_ROOT = "https://medical.vendorimg.example";
    static final String DEFAULT_BONUS_ROOT = "https://bonus.vendor.example";
    static final String DEFAULT_CAMPAIGN_ROOT = "https://campaign.vendor.example";
    /**
     * Unlike its neighbours this root is public, as are the three follow-up roots below, so code
     * outside the package can read them.
     */
    public static final String DEFAULT_CERT_URL = "https://cert.vendor.example";
    static final String DEFAULT_COMET_ROOT = "ws://comet.vendor.example";
    static final String DEFAULT_CREDITS_ROOT = "https://credits.vendor.example";
    static final String DEFAULT_DICT_ROOT = "https://dict.vendor.example";
    static final String DEFAULT_FEED_BACK = "https://feedback.vendor.example";
    static final String DEFAULT_FOLLOWUP_IMG_ROOT = "https://followup.vendorimg.example";
    public static final String DEFAULT_FOLLOW_UP = "https://medchart-followup-api.vendor.example";
    public static final String DEFAULT_FOLLOW_UP_NEW = "https://followup.vendor.example";
    public static final String DEFAULT_FOLLOW_UP_SOLUTION = "http://solution.vendor.example";
    static final String DEFAULT_FORM_ROOT = "https://form.vendor.example";
    static final String DEFAULT_GET_GOLD_DATA_FORMAT = "http://caseform.vendor.example";
    static final String DEFAULT_GET_REPORT_DATA = "https://mp.vendor.example";
    static final String DEFAULT_INVITE_ROOT = "https://invite.vendor.example";
    static final String DEFAULT_MEDIA_CENTER_ROOT = "https://media-center.vendor.example";
    static final String DEFAULT_MEDICAL_CIRCLE_ROOT = "https://quan.vendor.example";
    static final String DEFAULT_MEDICAL_RECORD_SEARCH = "https://search-epocket.vendor.example";
    static final String DEFAULT_MED_ADMIN_ROOT = "https://medadmin.vendor.example";
    static final String DEFAULT_MED_CLIPS_ROOT = "https://medchart.vendor.example";
    static final String DEFAULT_MR_LIBRARY_ROOT = "https://services.vendor.example/doctor-pocket";
    static final String DEFAULT_NEW_MED_CLIPS_ROOT = "https://medchart-mr.vendor.example";
    static final String DEFAULT_OPERATION_ROOT = "https://operation.vendor.example";
    static final String DEFAULT_PHP_ROOT = "https://php.vendor.example";
    static final String DEFAULT_SERVICE_ROOT = "https://services.vendor.example";
    static final String DEFAULT_SOCIAL_ROOT = "https://social.vendorimg.example";
    static final String DEFAULT_STATIC_ROOT = "https://static.vendor.example";
    static final String DEFAULT_STATISTICS_ROOT = "https://tech.vendor.example";
    static final String DEFAULT_TOKEN_STORAGE_ROOT = "https://tokenstorage.vendor.example";
    static final String DEFAULT_USER_EXTEND_ROOT = "https://userextend.vendor.example";
    static final String DEFAULT_WECHART_ROOT = "https://wechart.vendor.example";
    static final String DEFAULT_WIRELESS_ROOT = "https://wireless.vendor.example";
    static final String DEFAULT_WWW_ROOT = "https://www.vendor.example";

    /**
     * Fixed literals such as this one do not go through the property utility, so they stay the
     * same whatever roots are configured.
     */
    public static final String MIGRATE_BASE_URL = "http://medchart-migrate-api.vendor.example";

    public static final String MEDICINE_URL = "https://hospital-online-medicine.vendor.example";

    public static final String PRESRIPTION_URL = "https://hospital-online-prescription.vendor.example";

    /**
     * 三方增长申请纸质卡登记
     */
    public static final String APPLY_FOR_PAPER_CARD = "https://www.jinshuju.net/f/otu8dk?x_field_1=sharemedical";

    /**
     * From here on most values are a configured root joined to a fixed path by plain
     * concatenation, with no slash handling; each appended path already starts with "/". If a
     * getter returned null, Java concatenation would produce text beginning with "null".
     */
    public static final String SENSORS_DATA_SHARE_CONFIG = MedclipsPropertyUtil.getInstance().getSdShareConfigUrl();
    public static final String SENSORS_DATA_SHARE = MedclipsPropertyUtil.getInstance().getSdShareUrl();
    public static final String DOWNLOAD_TEMPLATE_FIELD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/template/download";//下载模板字段

    public static final String UPLOAD_TEMPLATE_FIELD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/template/upload";//上传模板字段

    /**
     * DISCUSS is NEW_SHARE's address plus "/discuss/discuss", but each is built separately from
     * the same getter.
     */
    public static final String DISCUSS = MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-social/discuss/discuss"; //病例讨论

    public static final String NEW_SHARE = MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-social";

    /**
     * Upload and download share one root and differ only in the last path segment.
     */
    public static final String MEDICAL_RECORDS_SYNC_UPLOAD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/sync/upload";
    public static final String MEDICAL_RECORDS_SYNC_DOWNLOAD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/sync/download";

    /**
     * 会员支付页面
     */
    public static final String MEMBERS = "https://medadmin.vendor.example/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=4469D826CF7AD83D478E90B2EAB7793A";

    /**
     * The bare configured root with no path, fixed at class initialization like the others.
     */
    public static final String NEW_MEDICAL_RECORD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl();

    /**
     * 隐私政策
     */
    public static final String PRIVACY = "https://docs.vendor.example/about/content";

    public static final String MIGRATE_DESC_URL = "https://medadmin.vendor.example/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=572C70D456E94215520D37FCF15C98F9";

    /**
     * 邀请纳新 Activity
     */
    public static final String INVITATION_URL = MedclipsPropertyUtil.getInstance().getInviteUrl() + "/index.html";

    /**
     * 病历库免费上次数据 web
     */
    public static final String UPLOAD_DATABASES_SWITCH = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/conf/getUserUploadState/";

    /**
     * Ends with "/", like UPLOAD_DATABASES_SWITCH above, so a caller appends one more path segment
     * directly.
     */
    public static final String STOP_UPLOAD_DATABASES = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/conf/appDataUploadState/";

    /**
     * 微信分享Web页面
     */
    public static final String WISH = MedclipsPropertyUtil.getInstance().getWirelessUrl() + "/wish.html?version=";
    /**
     * 关于我们
     */
    public static final String ABOUT_US = MedclipsPropertyUtil.getInstance().getWirelessUrl() + "/static/public/ad/aboutUs.html?";


    //推广活动新的外部接口 DEFAULT_SHARE_URL_FOR_INVITE_CODE
    public static final String DEFAULT_SHARE_URL_FOR_INVITE_CODE = MedclipsPropertyUtil.getInstance().getServiceUrl() + "/JqueryEpocket/gift/medclip.html";

    /**
     * Same service root as DEFAULT_SHARE_URL_FOR_INVITE_CODE above, but an API path rather than a
     * page.
     */
    public static final String SHARE_URL_FOR_INVITE_CODE = MedclipsPropertyUtil.getInstance().getServiceUrl() + "/doctor-pocket/inviteCode/getShareUrl";

    /**
     * 积分自动登录接口
     */
    public static final String XSL_CREDITS_URL = MedclipsPropertyUtil.getInstance().getCreditsUrl() + "/casefolder-credits/credits/client/autoLogin";

    /**
     * The page path travels inside the temp query parameter. The GROUP and DISCUSS variants end in
     * "/" so that a segment can be appended.
     */
    public static final String NEW_MEDICAL_CIRCLE = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/?temp=/index.html";
    public static final String NEW_MEDICAL_CIRCLE_GROUP = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/group/";
    public static final String NEW_MEDICAL_CIRCLE_DISCUSS = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/doc/";

    /**
     * GET_INVITE_CODE_URL and VERIY_INVITE_CODE_URL share the user-extend root and differ only in
     * the final path segment.
     */
    public static final String GET_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl() + "/user-extend/invitecode/getInviteCode";

    public static final String VERIY_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl() + "/user-extend/invitecode/saveInviteInfo";

    /**
     * 云端达附件下载
     */
    public static final String ATTACHMENT_DOWNLOAD = MedclipsPropertyUtil.getInstance().getAttachmentDownloadUrl() + "/";

    /**
     * 获取七牛Token
     */
    public static final String GET_QINIU_UPLOAD_TOKEN = MedclipsPropertyUtil.getInstance().getTokenStorageUrl() + "/uploadToken";

    /**
     * Uses the same token-storage root as GET_QINIU_UPLOAD_TOKEN above, with a different endpoint.
     */
    public static final String GET_QINIU_REDIRECT_URL = MedclipsPropertyUtil.getInstance().getTokenStorageUrl() + "/redirectTokenUrl";

    /**
     * 云随访系统：主页，编辑器一针
     */
    public static final String EXPORTBASEURL = MedclipsPropertyUtil.getInstance().getMedAdminUrl() + "/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=44304AB2CE8E1FE78B3D8DE5325CB9D9";


    /**
     * Like the other literal bases in this block, it ignores the configured roots entirely.
     */
    public static final String TEMPLATE_BASE_URL = "https://medchart-wtc-api.vendor.example";

    public static final String PATIENT_BASE_URL = "https://medchart-patient-api.vendor.example";

    public static final String PATIENT_BASE_TAG_URL = "https://medchart-patient-api.vendorlink.example";

    public static final String PATIENT_BASE_CONTENT_URL = "https://medchart-content-api.vendor.example";
    /**
     * 合作者base url
     */
    public static final String COOPERAtION_BASE_URL = "https://medchart-group-api.vendor.example";

    //源生的心跳链接,使用强制转圈 WebSocket
    public static final String PERSISTENT_CONNECTION_HOST = MedclipsPropertyUtil.getInstance().getCometUrl();

    public static final String DR_BASE_URL = "http://drapi.vendor.example";

    /**
     * ossService 新接口
     */
    static final String DEFAULT_IMG_REDIRECT_ROOT = MedclipsPropertyUtil.getInstance().getMediaCenterUrl() + "/oss/client/available_url_redirect";

    /**
     * Bare roots copied straight from the getters, with nothing appended.
     */
    public static final String FOLLOWUP_UPLOAD_IMAGE_URL = MedclipsPropertyUtil.getInstance().getFollowupImgUrl();


    public static final String GET_QINIU_SOCIAL_URL = MedclipsPropertyUtil.getInstance().getSocialUrl();


    /**
     * 反馈 相关
     */
    public static final String FEEDBACK = MedclipsPropertyUtil.getInstance().getFeedBackUrl() + "/feedback";

    /**
     * Ends in "/", so callers append a trailing segment directly.
     */
    public static final String FEEDBACK_UNREAD = MedclipsPropertyUtil.getInstance().getFeedBackUrl() + "/api/unread/count/";

    /**
     * 病历库相关
     */
    public static final String MR_LIBRARY_CATEGORY_URL = MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseCategoryList";
    /**
     * The list, detail and search addresses share one configured root. The detail address ends
     * with "/" so that a segment can be appended.
     */
    public static final String MR_LIBRARY_LIST_URL = MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseListByCategoryId";
    public static final String MR_LIBRARY_DETAIL_URL = MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseDetail/";
    public static final String MR_LIBRARY_SEARCH = MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/search/case";

    /**
     * 新随访
     */
    public static final String FOLLOWUP_NEW = MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/";

    /**
     * Same path as FOLLOWUP_NEW, but the root comes from getFollowupUrlNew instead of
     * getFollowupUrl, so the two can point at different hosts.
     */
    public static final String FOLLOWUP_NEW2 = MedclipsPropertyUtil.getInstance().getFollowupUrlNew() + "/new-cloudfollowup-service/";

    /**
     * Trailing "/" lets callers append a relative endpoint path.
     */
    public static final String FOLLOWUP_SOLUTION = MedclipsPropertyUtil.getInstance().getFollowupUrlSolution() + "/solution-manage/";

    /**
     * Equals FOLLOWUP_NEW plus "message/", built separately from the same getter.
     */
    public static final String FOLLOWUP_SEND_MESSAGE = MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/message/";

    /**
     * DOCTOR_FORM_EDIT and DOCTOR_FORM share the getGoldDataFormat root.
     */
    public static final String DOCTOR_FORM_EDIT = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/getEditFormUrl";

    public static final String MEDICAL_RECORD_DATA_REPORT = MedclipsPropertyUtil.getInstance().getReportData() + "/medchart/visual/cases";

    public static final String DOCTOR_FORM = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/doctorFormTemplateList";

    /**
     * Ends in "/" so that a segment can be appended.
     */
    public static final String GET_DEPARTMENT = MedclipsPropertyUtil.getInstance().getDictUrl() + "/cdsw/default/data/department/sub/";

    public static final String MAKE_EDUCATION = MedclipsPropertyUtil.getInstance().getOperationUrl() + "/article/bzcg9d1GRpqhJ0fpt-tfeg.html";

    /**
     * NEW_FOLLOWUP and FOLLOWUP_PATIENT both extend the same "/new-cloudfollowup-service/" prefix
     * as FOLLOWUP_NEW.
     */
    public static final String NEW_FOLLOWUP = MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/ExtractController/extractTitle.do";
    public static final String FOLLOWUP_PATIENT = MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/patient/";

    /**
     * 简单讨论
     */
    public static final String ACCEPT_CONSULT_HTML = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/casefolder_professional/mobile/acceptConsult.html";

    public static final String APRICOT_BLOG = "https://blog.vendor.example/mobile";


    /**
     * 血糖
     */
    public static final String BLOOD_GLUCOSE = MedclipsPropertyUtil.getInstance().getMedAdminUrl() + "/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=0B32A19FFD464F445900B453B65CFA10";

    /**
     * 加号解决方案
     */
    public static final String APPLY_SOLUTION_URL = "https://thirdpartyform.vendor.example/f/n1wbWy";
    /**
     * 指导手册
     */
    public static final String FORM_GUIDE_URL = "https://r.shortlink.example/p/MeKaP";

    /**
     * 患教列表指引
     */
    public static final String SOLUTION_LIST_GUIDE = "https://r.shortlink.example/p/PNOG9";

    /**
     * 如何制作患教
     */
    public static final String HOW_TO_MAKE_PATIENT_EDUCATION = "https://r.shortlink.example/p/MjKyQ";

    /**
     * 为什么要发送患教给患者
     */
    public static final String WHY_SEND_PATIENT_EDUCATION = "https://r.shortlink.example/p/MGzr9";


    //随访意见
    public static final String FOLLOWUP_CHAT_DOUTOR_ADVICE = "https://qa-uformfe.vendor.example/template/20181128Mp8Izi-Ak/edit";

    //UFlow
    public static final String UFlow_URL = "https://uflow.vendor.example";


    public static String templateUrl(String url, int patientId) {
        StringBuilder builder = new StringBuilder(url);
        // The test needs a "?" after the first character; a "?" at index 0 counts as no query.
        if (url.indexOf("?") > 0) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        // The int is written in decimal, so a patientId of -3 becomes "patientId=-3".
        builder.append("type=flow-patient&patientId=").append(patientId);
        return builder.toString();
    }

    public static String patientPreviewTemplateUrl(String url) {
        if (url.indexOf("?") > 0) {
            return url + "&type=preview-patient";
        } else {
            return url + "?type=preview-patient";
        }
    }

    public static String viewTemplateUrl(String url) {
        if (url.indexOf("?") > 0) {
            return url + "&type=view-patient";
        } else {
            return url + "?type=view-patient";
        }
    }

}
