/*
 * Loads the app's key/value settings once from the raw resource app into a Properties object, then
 * serves base URLs and the environment name from it. Each getter looks up one key and falls back
 * to its own inline default when the key is absent, so the resource only needs to list values that
 * differ. getUrlByKeys works differently: it fills gaps from the keyForUrl table and drops any key
 * whose result ends up empty. One shared instance is created lazily on the first getInstance call.
 */
package com.welveza.followup.utils;

import android.text.TextUtils;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class MedclipsPropertyUtil {

    /**
     * Filled once in the constructor and never reassigned. If loading fails, lookups fall back to
     * their defaults for any key that was not loaded.
     */
    private Properties properties;
    /**
     * volatile makes the fully built instance visible to other threads under the double-checked
     * locking in getInstance.
     */
    private static volatile MedclipsPropertyUtil medclipsPropertyUtil;

    private MedclipsPropertyUtil() {
        // The resource is read through XSLApplicationLike.getInstance(), so the first getInstance
        // call must come after that application object is available.
        InputStream in = XSLApplicationLike.getInstance().getResources().openRawResource(R.raw.app);
        properties = new Properties();
        try {
            // An IOException is printed and swallowed. Construction still succeeds, and keys that
            // were not read fall back to defaults.
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally passes the stream to IOUtils.closeQuietly whether or not load threw.
            IOUtils.closeQuietly(in);
        }
    }

    public static MedclipsPropertyUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (medclipsPropertyUtil == null) {
            synchronized (MedclipsPropertyUtil.class) {
                if (medclipsPropertyUtil == null) {
                    medclipsPropertyUtil = new MedclipsPropertyUtil();
                }
            }
        }

        return medclipsPropertyUtil;
    }

    public Properties getProperties() {
        // Returns the live field, not a copy, so setProperty calls through it change what every
        // lookup returns afterwards.
        return properties;
    }

    public String getWwwUrl() {
        String defaultUrl = "https://www.clinic.example";

        return getString("url.www", defaultUrl);
    }

    public String getInviteUrl() {
        String defaultUrl = "https://invite.clinic.example";

        return getString("url.invite", defaultUrl);
    }

    public String getWirelessUrl() {
        String defaultUrl = "https://wireless.clinic.example";

        return getString("url.wireless", defaultUrl);
    }

    public String getFollowupImgUrl() {
        String defaultUrl = "https://followup.clinic-img.example";
        // url.followup_img is not in keyForUrl. When the resource lacks it, getUrlByKeys drops it,
        // while this getter still returns its default.
        return getString("url.followup_img", defaultUrl);
    }

    public String getMedChartUrl() {
        String defaultUrl = "https://medchart.clinic.example";

        return getString("url.medchart", defaultUrl);
    }

    public String getNewMedChartUrl() {
        String defaultUrl = "https://medchart-mr.clinic.example";
        return getString("url.new_medchart", defaultUrl);
    }

    public String getMedicalRecordLibraryUrl() {
        String defaultUrl = "https://services.clinic.example/doctor-pocket";
        return getString("url.mr_library", defaultUrl);
    }

    public String getMedicalRecordSearchUrl() {
        String defaultUrl = "https://search-epocket.clinic.example";
        return getString("url.mr_library_search", defaultUrl);
    }

    public String getWeChartUrl() {
        String defaultUrl = "https://wechart.clinic.example";

        return getString("url.wechart", defaultUrl);
    }

    public String getOperationUrl() {
        String defaultUrl = "https://operation.clinic.example";

        return getString("url.operation", defaultUrl);
    }

    private String getString(String key, String defalutUrl) {
        // Properties returns the default only when the key is absent. A key present with an empty
        // value yields an empty string, which getUrlByKey treats as missing but the public getters
        // return as is.
        return properties.getProperty(key, defalutUrl);
    }

    public String getServiceUrl() {
        String defaultUrl = "https://services.clinic.example";

        return getString("url.service", defaultUrl);
    }

    public String getCreditsUrl() {
        String defaultUrl = "https://credits.clinic.example";

        return getString("url.credits", defaultUrl);
    }

    public String getStatisticsUrl() {
        String defaultUrl = "https://tech.clinic.example";

        return getString("url.statistics", defaultUrl);
    }

    public String getMedCircleUrl() {
        String defaultUrl = "https://quan.clinic.example";

        return getString("url.medical_circle", defaultUrl);
    }

    public String getUserExtendUrl() {
        String defaultUrl = "https://userextend.clinic.example";

        return getString("url.user_extend", defaultUrl);
    }

    public String getAttachmentDownloadUrl() {
        String defaultUrl = "https://medical.clinic-img.example";

        return getString("url.attachment_download", defaultUrl);
    }

    public String getTokenStorageUrl() {
        String defaultUrl = "https://tokenstorage.clinic.example";

        return getString("url.token_storage", defaultUrl);
    }

    public String getFormUrl() {
        String defaultUrl = "https://form.clinic.example";

        return getString("url.form", defaultUrl);
    }

    public String getMedAdminUrl() {
        String defaultUrl = "https://medadmin.clinic.example";

        return getString("url.med_admin", defaultUrl);
    }

    public String getCometUrl() {
        // The default uses the ws scheme, so callers get a WebSocket URL rather than an http or
        // https one.
        String defaultUrl = "ws://comet.clinic.example";

        return getString("url.comet", defaultUrl);
    }

    public String getDictUrl() {
        String defaultUrl = "https://dict.clinic.example";

        return getString("url.dict", defaultUrl);
    }

    public String getSocialUrl() {
        String defaultUrl = "https://social.clinic-img.example";

        return getString("url.social", defaultUrl);
    }

    public String getSdShareConfigUrl() {
        // Unlike most getters, the default here is empty, so callers receive an empty string when
        // url.sd_config is not set.
        String defaultUrl = "";

        return getString("url.sd_config", defaultUrl);
    }

    public String getSdShareUrl() {
        // Same empty default as getSdShareConfigUrl, for the url.sd_server key.
        String defaultUrl = "";

        return getString("url.sd_server", defaultUrl);
    }

    public String getServiceEnvironment() {
        // Falls back to the literal unknow when env is absent, which isProdEnvironment treats as
        // non-production.
        return getString("env", "unknow");
    }

    public boolean isProdEnvironment() {
        // Exact, case-sensitive match: env=prod gives true, while Prod, production or a missing
        // key all give false.
        return "prod".equals(getServiceEnvironment());
    }

    public String getFeedBackUrl() {
        String defaultUrl = "https://feedback.clinic.example";

        return getString("url.feed_back", defaultUrl);
    }

    public String getFollowupUrl() {
        String defaultUrl = "https://medchart-followup-api.clinic.example";

        return getString("url.follow_up", defaultUrl);
    }

    public String getFollowupUrlNew() {
        String defaultUrl = "https://followup.clinic.example";

        return getString("url.follow_up_new", defaultUrl);
    }

    public String getFollowupUrlSolution() {
        String defaultUrl = "http://solution.clinic.example";

        return getString("url.follow_up_solution", defaultUrl);
    }

    public String getGoldDataFormat(){
        String defaultUrl= "http://caseform.clinic.example";
        return getString("url.gold_data_format",defaultUrl);
    }

    public String getReportData(){
        String defaultUrl= "https://mp.clinic.example";
        return getString("url.data_report",defaultUrl);
    }

    public String getPatientBaseUrl() {
        String defaultUrl = "https://medchart-patient-api.clinic.example";
        return getString("url.patient_base", defaultUrl);
    }

    public String getUFlowUrl() {
        String defaultUrl = "https://uflow.clinic.example";
        return getString("url.uflow", defaultUrl);
    }

    public String getPatientContentBaseUrl() {
        String defaultUrl = "https://medchart-content-api.clinic.example";
        return getString("url.patient_content_base", defaultUrl);
    }

    public String getMigrateBaseUrl() {
        String defaultUrl = "http://medchart-migrate-api.clinic.example";
        return getString("url.migrate_base", defaultUrl);
    }

    public String getDRBaseUrl() {
        String defaultUrl = "http://drapi.clinic.example";
        return getString("url.dr_base", defaultUrl);
    }
    public String getSearchPatientBaseUrl() {
        String defaultUrl = "https://qa-medchart-search.clinic.example";
        return getString("url.search_patient_base", defaultUrl);
    }
    public String getPatientByTagBaseUrl() {
        String defaultUrl = "https://medchart-patient-api.clinic-link.example";
        return getString("url.patient_tag_base", defaultUrl);
    }

    public String getTemplateBaseUrl() {
        String defaultUrl = "https://medchart-wtc-api.clinic.example";
        return getString("url.template_base", defaultUrl);
    }

    public String getCooperationBaseUrl() {
        String defaultUrl = "https://medchart-group-api.clinic.example";
        return getString("url.cooperation_base", defaultUrl);
    }

    public String getMedicineUrl() {
        String defaultUrl = "https://hospital-online-medicine.clinic.example";
        return getString("url.medicine", defaultUrl);
    }

    public String getPrescriptionUrl() {
        String defaultUrl = "https://hospital-online-prescription.clinic.example";
        return getString("url.prescription", defaultUrl);
    }

    public String getCertUrl() {
        String defaultUrl = "https://cert.clinic.example";
        return getString("url.cert", defaultUrl);
    }

    public String getMediaCenterUrl() {
        String defaultUrl = "https://media-center.clinic.example";
        return getString("url.media_center", defaultUrl);
    }

    public String[] getUrlByKeys(String[] keys) {
        // Example with no resource values: keys {url.www, url.sd_config, url.xyz} give a one-entry
        // array. url.www falls back to keyForUrl, url.sd_config maps to an empty string, and
        // url.xyz has no fallback. keys must be non-null, and an empty array returns an empty
        // array.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < keys.length; i++) {
            String url = getUrlByKey(keys[i]);
            // Empty results are skipped, so the returned array can be shorter than keys and its
            // positions no longer line up with them.
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }

        String[] urls = new String[list.size()];
        // toArray fills the presized array in list order, which keeps the surviving keys' order.
        list.toArray(urls);

        return urls;
    }

    private String getUrlByKey(String key) {
        // Reads with an empty default so that an absent key and an empty value are handled the
        // same way by the check below.
        String url = getString(key, "");
        // Keys missing from the table keep the empty string and are later skipped by getUrlByKeys.
        if (TextUtils.isEmpty(url) && keyForUrl.containsKey(key)) {
            url = keyForUrl.get(key);
        }
        return url;
    }

    /**
     * Fallback table used only by getUrlByKey; the public getters carry their own defaults and
     * never read it. Double-brace initialization builds it per instance as an anonymous HashMap
     * subclass. Some keys here, such as url.php, url.static, url.campaign and url.bonus, have no
     * getter and are reachable only through getUrlByKeys. Getter keys such as url.follow_up are
     * absent, so getUrlByKeys returns nothing for them when the resource lacks them.
     */
    private HashMap<String, String> keyForUrl = new HashMap<String, String>() {{
        put("url.www", "https://www.clinic.example");
        put("url.invite", "https://invite.clinic.example");
        put("url.wireless", "https://wireless.clinic.example");
        put("url.php", "https://php.clinic.example");
        put("url.medchart", "https://medchart.clinic.example");
        put("url.wechart", "https://wechart.clinic.example");
        put("url.operation", "https://operation.clinic.example");
        put("url.service", "https://services.clinic.example");
        put("url.credits", "https://credits.clinic.example");
        put("url.static", "https://static.clinic.example");
        put("url.campaign", "https://campaign.clinic.example");
        put("url.statistics", "https://tech.clinic.example");
        put("url.bonus", "https://bonus.clinic.example");
        put("url.medical_circle", "https://quan.clinic.example");
        put("url.user_extend", "https://userextend.clinic.example");
        put("url.attachment_download", "https://medical.clinic-img.example");
        put("url.token_storage", "https://tokenstorage.clinic.example");
        put("url.form", "https://form.clinic.example");
        put("url.med_admin", "https://medadmin.clinic.example");
        put("url.comet", "ws://comet.clinic.example");
        put("url.dict", "https://dict.clinic.example");
        put("url.mr_library", "https://services.clinic.example/doctor-pocket");
        put("url.sd_config", "");
        put("url.sd_server", "");
        put("url.patient_base", "https://medchart-patient-api.clinic.example");
        put("url.patient_content_base", "https://medchart-content-api.clinic.example");
        put("url.migrate_base", "http://medchart-migrate-api.clinic.example");
        put("url.template_base", "https://medchart-wtc-api.clinic.example");
        put("url.cooperation_base", "https://medchart-group-api.clinic.example");
    }};
}
