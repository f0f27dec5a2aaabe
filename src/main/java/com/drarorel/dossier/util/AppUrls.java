/*
 * Holds the app's endpoint addresses as string constants and provides helpers that rewrite URLs.
 * The literal roots are compile-time constants. Most endpoint fields instead add a path to a value
 * read from MedclipsPropertyUtil.getInstance(). Those reads happen once, during class
 * initialization, so later changes in that object don't reach these fields. The getRedirectUrl
 * overloads send remote image paths through DEFAULT_IMG_REDIRECT_ROOT and leave empty, local and
 * already-redirected paths as they are. The template helpers append a type query parameter to a
 * page URL.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.followup.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * 地址中心
 */

public class AppUrls {
    /**
     * Public literal roots such as this one are compile-time constants, so the compiler copies
     * their text into every class that reads them, and changing one means recompiling those
     * readers too.
     */
    public static final String APRICOT_BLOG = "https://blog.medsite.example/mobile";
    /**
     * Fields with this annotation and no access modifier are package-private, visible only inside
     * com.drarorel.dossier.util; the annotation silences the PMD analyzer for just the field it
     * sits on.
     */
    @SuppressWarnings("PMD")
    static final String DEFAULT_WWW_ROOT = "https://www.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MR_LIBRARY_ROOT = "https://services.medsite.example/doctor-pocket";
    @SuppressWarnings("PMD")
    static final String DEFAULT_SERVICE_ROOT = "https://services.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MED_CLIPS_ROOT = "https://medchart.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_NEW_MED_CLIPS_ROOT = "https://medchart-mr.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_FOLLOW_UP = "https://medchart-followup-api.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_ATTACHMENT_DOWNLOAD_ROOT = "https://medical.medsite-img.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_WIRELESS_ROOT = "https://wireless.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MEDICAL_RECORD_SEARCH = "https://search-epocket.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MEDIA_CENTER_ROOT = "https://media-center.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MEDICAL_CIRCLE_ROOT = "https://quan.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_INVITE_ROOT = "https://invite.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_OPERATION_ROOT = "https://operation.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_FEED_BACK = "https://feedback.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_BONUS_ROOT = "https://bonus.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_CAMPAIGN_ROOT = "https://campaign.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_FORM_ROOT = "https://form.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_DICT_ROOT = "https://dict.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_MED_ADMIN_ROOT = "https://medadmin.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_XHCP_URL = "https://xhcp.medsite.example";

    /**
     * This is the one root that uses the ws WebSocket scheme instead of https.
     */
    @SuppressWarnings("PMD")
    static final String DEFAULT_COMET_ROOT = "ws://comet.medsite.example";

    @SuppressWarnings("PMD")
    static final String DEFAULT_CREDITS_ROOT = "https://credits.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_GET_REPORT_DATA = "https://mp.medsite.example";
    /**
     * Unlike the neighbouring DEFAULT_ roots this one is public, and MY_PROJECT_LIST below joins a
     * path to it at compile time.
     */
    @SuppressWarnings("PMD")
    public static final String DEFAULT_WXPAGE_URL = "https://wxpage.medsite.example";
    // 正式域名
    public static final String CONFIG_CENTER_BASE_URL = "https://config-center.medsite.example";
    public static final String PATIENT_BASE_TAG_URL = "https://medchart-patient-api.medsite-link.example";

    public static final String CREATE_EXCEL = "https://doc-ocean-api.medsite.example";
    // 正式域名
    public static final String PATIENT_BASE_URL = "https://medchart-patient-api.medsite.example";

    public static final String PATIENT_BASE_CONTENT_URL = "https://medchart-content-api.medsite.example";

    public static final String TEMPLATE_BASE_URL = "https://medchart-wtc-api.medsite.example";

    public static final String DR_BASE_URL = "https://drapi.medsite.example";

    public static final String MIGRATE_BASE_URL = "https://medchart-migrate-api.medsite.example";

    public static final String UFlow_URL = "https://uflow.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_GET_GOLD_DATA_FORMAT = "https://caseform.medsite.example";
    public static final String COOPERAtION_BASE_URL = "https://medchart-group-api.medsite.example";
    /**
     * Holds the same text as DEFAULT_CERT_URL below, but the two are separate constants, so
     * changing one leaves the other unchanged.
     */
    @SuppressWarnings("PMD")
    public static final String DEFAULT_OCEAN_URL = "https://cert.medsite.example";
    @SuppressWarnings("PMD")
    static final String DEFAULT_CERT_URL = "https://cert.medsite.example";
    public static final String APPLY_FOR_PAPER_CARD = "https://www.jinshuju.net/f/otu8dk?x_field_1=sharemedical";
    public static final String MEDICINE_URL = "https://hospital-online-medicine.medsite.example";
    public static final String PRESRIPTION_URL = "https://hospital-online-prescription.medsite.example";
    public static final String APPLY_TEMPLATE_ENTRANCE = "https://thirdpartyform.medsite.example/f/9vdF"
            + "7l";
    public static final String MY_PROJECT_LIST = DEFAULT_WXPAGE_URL + "/meeting/project-list";

    // 申请项目上报
    public static final String MY_PROJECT_CLICK = "https://bmapi.medsite.example/api/fe/project/report/click";

    // 查询用户是否存在项目
    public static final String MY_PROJECT_EXIST = "https://bmapi.medsite.example/api/fe/project/initiator/exist";

    /**
     * This is the first field built from MedclipsPropertyUtil. It is evaluated in declaration
     * order during class initialization, which the first call to a method or the first read of a
     * non-constant field triggers. The value then stays fixed for the life of the class.
     */
    public static final String XAI_TOOL_URL = MedclipsPropertyUtil.getInstance().getXhcpUrl() + "/xai-tool-h5/";

    public static final String DEFAULT_PRIVACYPOLICY_URL = "https://wxpage.medsite.example/static/htmls";
    /**
     * Both parts are literals, so this concatenation is still a compile-time constant.
     */
    public static final String MEMBERS = DEFAULT_MED_ADMIN_ROOT + "/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=4469D826CF7AD83D478E90B2EAB7793A";

    /**
     * 隐私政策
     */
    public static final String PRIVACY = "https://medsite-books.example/about/content";

    /**
     * 诊断备份历史记录-使用说明
     */
    public static final String MIGRATE_DESC_URL = "https://medadmin.medsite.example/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=572C70D456E94215520D37FCF15C98F9";

    /**
     * The checks run in order. An empty or null path returns unchanged. So does a path that exists
     * as a file, either as given or after IOUtils.getLocalFilePath resolves it against context. A
     * path that already contains DEFAULT_IMG_REDIRECT_ROOT, or starts with "file" or "drawable",
     * also returns unchanged, so a second call never wraps twice. Any other path is URL-encoded
     * into sourceUrl, e.g. "a/b c.jpg" becomes the root plus "?sourceUrl=a%2Fb+c.jpg".
     */
    public static String getRedirectUrl(Context context, String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return path;
            }
            if (FileUtils.fileExists(path)) {
                return path;
            }
            if (FileUtils.fileExists(com.welveza.baseService.IOUtils.getLocalFilePath(context, path))) {
                return path;
            }
            if (!path.contains(DEFAULT_IMG_REDIRECT_ROOT) && !path.startsWith("file") && !path.startsWith("drawable")) {
                return DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(path, "UTF-8");
            }else {
                return path;
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; the
            // checked exception is rethrown unchecked so the signature stays free of it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same checks as the two-argument overload, except that "drawable" paths are wrapped here. The
     * scene goes in before sourceUrl without encoding, so it must hold only URL-safe characters.
     * With the scene "medchart.casefolder.file" that CacheUtil passes, a non-local "x.jpg" becomes
     * the root plus "?scene=medchart.casefolder.file&sourceUrl=x.jpg".
     */
    public static String getRedirectUrl(Context context, String path, String scene) {
        try {
            if (TextUtils.isEmpty(path)) {
                return path;
            }
            if (FileUtils.fileExists(path)) {
                return path;
            }
            if (FileUtils.fileExists(com.welveza.baseService.IOUtils.getLocalFilePath(context, path))) {
                return path;
            }
            // The prefix test matches file: URIs and also any other path that starts with those
            // four letters.
            if (path.startsWith("file")) {
                return path;
            }
            if (!path.contains(DEFAULT_IMG_REDIRECT_ROOT)) {
                return DEFAULT_IMG_REDIRECT_ROOT + "?scene=" + scene + "&sourceUrl=" + URLEncoder.encode(path, "UTF-8");
            } else {
                return path;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    public static final String DEFAULT_SHARE_URL_FOR_INVITE_CODE =
            MedclipsPropertyUtil.getInstance().getServiceUrl() + "/JqueryEpocket/gift/medclip.html";
    public static final String SHARE_URL_FOR_INVITE_CODE = MedclipsPropertyUtil.getInstance().getServiceUrl() + "/doctor-pocket/inviteCode/getShareUrl";
    public static final String SENSORS_DATA_SHARE_CONFIG = MedclipsPropertyUtil.getInstance().getSdShareConfigUrl();

    public static final String SENSORS_DATA_SHARE = MedclipsPropertyUtil.getInstance().getSdShareUrl();

    public static final String PRIVACYPOLICY_URL = MedclipsPropertyUtil.getInstance().getWxpageStaticUrl() + "/privacy-medclips.html";
    public static final String USERAGREEMENT_URL = MedclipsPropertyUtil.getInstance().getWxpageStaticUrl() + "/protocol.html";
    /** The verification (captcha) page that the project captcha dialog shows; it answers through jsBridge. */
    public static final String CAPTCHA_HTML_URL = MedclipsPropertyUtil.getInstance().getWxpageStaticUrl() + "/captcha.html";
    public static final String LOGOFF_URL = MedclipsPropertyUtil.getInstance().getWXpageUrl() + "/logoff";
    /**
     * This is the base of every URL that getRedirectUrl builds, and also the marker those methods
     * look for so they leave an already-redirected path alone.
     */
    public static final String DEFAULT_IMG_REDIRECT_ROOT = MedclipsPropertyUtil.getInstance().getMediaCenter()
            + "/oss/client/available_url_redirect";
    static final String DEFAULT_PHP_ROOT = "https://php.medsite.example";
    static final String DEFAULT_FOLLOWUP_IMG_ROOT = "https://followup.medsite-img.example";
    static final String DEFAULT_STATISTICS_ROOT = "https://tech.medsite.example";
    static final String DEFAULT_UAS_URL = "https://uas.medsite.example";
    static final String DEFAULT_STATIC_ROOT = "https://static.medsite.example";
    static final String DEFAULT_USER_EXTEND_ROOT = "https://userextend.medsite.example";
    static final String DEFAULT_WECHART_ROOT = "https://wechart.medsite.example";

    static final String DEFAULT_SOCIAL_ROOT = "https://social.medsite-img.example";
    public static final String DISCUSS = MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-social/discuss/discuss";
    public static final String NEW_SHARE = MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-social";
    public static final String MEDICAL_RECORDS_SYNC_UPLOAD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/sync/upload";
    public static final String MEDICAL_RECORDS_SYNC_DOWNLOAD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl() + "/sync/download";
    /**
     * The two template fields below are declared after this one, so they join their paths to its
     * value after it has been assigned.
     */
    public static final String NEW_MEDICAL_RECORD = MedclipsPropertyUtil.getInstance().getNewMedChartUrl();
    public static final String DOWNLOAD_TEMPLATE_FIELD = NEW_MEDICAL_RECORD + "/template/download";
    public static final String UPLOAD_TEMPLATE_FIELD = NEW_MEDICAL_RECORD + "/template/upload";

    public static final String INVITATION_URL = MedclipsPropertyUtil.getInstance().getInviteUrl() + "/index.html";
    /**
     * Ends with a slash, so whatever a caller appends becomes the last path segment; the same
     * holds for STOP_UPLOAD_DATABASES, ATTACHMENT_DOWNLOAD, MR_LIBRARY_DETAIL_URL and
     * FEEDBACK_UNREAD.
     */
    @SuppressWarnings("PMD")
    public static final String UPLOAD_DATABASES_SWITCH = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/conf/getUserUploadState/";
    @SuppressWarnings("PMD")
    public static final String STOP_UPLOAD_DATABASES = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/conf/appDataUploadState/";
    /**
     * Ends with "version=", so a caller appends the version value to complete the query.
     */
    public static final String WISH = MedclipsPropertyUtil.getInstance().getWirelessUrl() + "/wish.html?version=";
    public static final String ABOUT_US = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/aboutUs/aboutUs.html";

    public static final String XSL_CREDITS_URL = MedclipsPropertyUtil.getInstance().getCreditsUrl() + "/casefolder-credits/credits/client/autoLogin";
    /**
     * Already carries a temp query parameter, so any further parameters must be joined with "&".
     */
    public static final String NEW_MEDICAL_CIRCLE = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/?temp=/index.html";
    public static final String NEW_MEDICAL_CIRCLE_GROUP = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/group/";
    public static final String NEW_MEDICAL_CIRCLE_DISCUSS = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/doc/";
    public static final String GET_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl() + "/user-extend/invitecode/getInviteCode";
    public static final String VERIY_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl() + "/user-extend/invitecode/saveInviteInfo";
    public static final String ATTACHMENT_DOWNLOAD = MedclipsPropertyUtil.getInstance().getAttachmentDownloadUrl() + "/";
    public static final String EXPORTBASEURL = MedclipsPropertyUtil.getInstance().getMedAdminUrl() + "/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=44304AB2CE8E1FE78B3D8DE5325CB9D9";
    public static final String PERSISTENT_CONNECTION_HOST = MedclipsPropertyUtil.getInstance().getCometUrl();
    public static final String FOLLOWUP_UPLOAD_IMAGE_URL = MedclipsPropertyUtil.getInstance().getFollowupImgUrl();
    public static final String GET_QINIU_SOCIAL_URL = MedclipsPropertyUtil.getInstance().getSocialUrl();

    public static final String FEEDBACK = MedclipsPropertyUtil.getInstance().getFeedBackUrl() + "/feedback";

    public static final String FEEDBACK_UNREAD = MedclipsPropertyUtil.getInstance().getFeedBackUrl() + "/api/unread/count/";
    public static final String MR_LIBRARY_CATEGORY_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseCategoryList";
    public static final String MR_LIBRARY_LIST_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseListByCategoryId";
    public static final String MR_LIBRARY_DETAIL_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseDetail/";
    public static final String MR_LIBRARY_SEARCH =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/search/case";
    public static final String FOLLOWUP_NEW =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/";
    public static final String FOLLOWUP_SEND_MESSAGE =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/message/";
    public static final String DOCTOR_FORM_EDIT =
            MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/getEditFormUrl";
    public static final String MEDICAL_RECORD_DATA_REPORT =
            MedclipsPropertyUtil.getInstance().getReportData() + "/medchart/visual/cases";

    /**
     * Appends type=flow-patient and the patient id. It uses "&" when url has a "?" after its first
     * character and "?" otherwise, so a "?" at index 0 does not count. For "page?a=1" and 7 the
     * result is "page?a=1&type=flow-patient&patientId=7"; for "page" it is
     * "page?type=flow-patient&patientId=7". url must not be null.
     */
    public static String templateUrl(String url, int patientId) {
        StringBuilder builder = new StringBuilder(url);
        if (url.indexOf("?") > 0) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        builder.append("type=").append("flow-patient").append("&")
                .append("patientId=").append(patientId);
        return builder.toString();
    }


    /**
     * Uses the same separator rule as templateUrl, adding only type=preview-patient; an existing
     * type parameter stays, so a second call adds another.
     */
    public static String patientPreviewTemplateUrl(String url) {
        if (url.indexOf("?") > 0) {
            url += "&type=preview-patient";
        } else {
            url += "?type=preview-patient";
        }
        return url;
    }

    /**
     * Like patientPreviewTemplateUrl but adds type=view-patient, e.g. "v?id=3" becomes
     * "v?id=3&type=view-patient".
     */
    public static String viewTemplateUrl(String url) {
        if (url.indexOf("?") > 0) {
            url += "&type=view-patient";
        } else {
            url += "?type=view-patient";
        }
        return url;
    }


}
