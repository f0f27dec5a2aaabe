/*
 * Loads the bundled raw resource R.raw.app once into a Properties object and answers configuration
 * lookups from it. getInstance builds one shared instance lazily, and the constructor reads the
 * resource through the application's Resources, so the first call needs XSLApplicationLike to be
 * able to hand them out. The named getters such as getWwwUrl pass a key and a literal default to
 * getString, which returns the file's value when the key exists and the default otherwise.
 * getUrlByKeys resolves a batch of keys through getUrlByKey, which falls back to the keyForUrl
 * table when the file gives an empty or missing value, and it drops keys that still resolve to
 * nothing.
 */
package com.drarorel.dossier.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * @name config properties
 */
public class MedclipsPropertyUtil
{
	/**
	 * Marked volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * constructed instance, not a reference published before the constructor finished.
	 */
	private static volatile MedclipsPropertyUtil medclipsPropertyUtil;
    /**
     * Assigned once in the constructor; if loading fails it stays empty, and every lookup then
     * answers with its default.
     */
    private Properties properties;

    /**
     * Fallback table read only by getUrlByKey; the named getters carry their own defaults and
     * never consult it, so editing an entry here changes only what getUrlByKeys returns. It is
     * filled by an instance initializer of an anonymous HashMap subclass when the singleton is
     * built.
     */
    private HashMap<String, String> keyForUrl = new HashMap<String, String>(){
        {
            put("url.www", "https://www.medapp.example");
            put("url.invite", "https://invite.medapp.example");
            put("url.wireless", "https://wireless.medapp.example");
            put("url.php", "https://php.medapp.example");
            put("url.medchart", "https://medchart.medapp.example");
            put("url.wechart", "https://wechart.medapp.example");
            put("url.operation", "https://operation.medapp.example");
            put("url.service", "https://services.medapp.example");
            put("url.credits", "https://credits.medapp.example");
            put("url.static", "https://static.medapp.example");
            put("url.campaign", "https://campaign.medapp.example");
            put("url.statistics", "https://tech.medapp.example");
            put("url.bonus", "https://bonus.medapp.example");
            put("url.medical_circle", "https://quan.medapp.example");
            put("url.user_extend", "https://userextend.medapp.example");
            put("url.attachment_download", "https://medical.medapp-img.example");
            put("url.form", "https://form.medapp.example");
            put("url.med_admin", "https://medadmin.medapp.example");
            put("url.comet", "ws://comet.medapp.example");
            put("url.dict", "https://dict.medapp.example");
            put("url.mr_library", "https://services.medapp.example/doctor-pocket");
            put("url.sd_config", "");
            put("url.sd_server", "");
            put("url.patient_base", "https://medchart-patient-api.medapp.example");
            put("url.patient_content_base", "https://medchart-content-api.medapp.example");
            put("url.migrate_base", "https://medchart-migrate-api.medapp.example");
            put("url.template_base", "https://medchart-wtc-api.medapp.example");
            put("url.cooperation_base", "https://medchart-group-api.medapp.example");
            put("url.myproject_click", "https://bmapi.medapp.example/api/fe/project/report/click");
            put("url.myproject_exist", "https://bmapi.medapp.example/api/fe/project/initiator/exist");
            put("url.myproject_list", "https://wxpage.medapp.example/meeting/project-list");
            put("url.createExcel", "https://wxpage.medapp.example/meeting/project-list");
            put("url.config_center", "https://config-center.medapp.example");
            put("url.wxpage_static", "https://wxpage.medapp.example/static/htmls");
            put("url.cert", "https://cert.medapp.example");
            put("url.wxpage", "https://wxpage.medapp.example/static/htmls");
            put("url.ocean", "https://cert.medapp.example");
        }
    };

	private MedclipsPropertyUtil()
	{
        // The resource is read here, during the first getInstance call, so that call must not
        // happen before the application object can supply its Resources.
        Resources resources = XSLApplicationLike.getInstance().getResources();
        InputStream rawResource = resources.openRawResource(R.raw.app);

	    // Created before the load so the field is never null, even when reading the stream fails.
	    properties = new Properties();
        try
        {
			properties.load(rawResource);
		}
        catch (IOException e)
        {
			// A read failure is only logged; the constructor still completes, and every getter
			// then returns its hard-coded default.
			e.printStackTrace();
		}
        finally
        {
            // Runs whether load succeeded or threw, so the raw resource stream is released in both
            // cases.
            IOUtils.closeQuietly(rawResource);
        }
	}

	/**
	 * Double-checked locking: the unsynchronized test makes calls after the first one lock-free,
	 * and the test repeated inside the lock decides which thread builds the instance.
	 */
	public static MedclipsPropertyUtil getInstance()
    {
		if(medclipsPropertyUtil == null)
        {
            synchronized (MedclipsPropertyUtil.class)
            {
                // Two threads can both pass the outer check; without this second check the later
                // one would build a second instance and read the resource again.
                if(medclipsPropertyUtil == null)
                {
                    medclipsPropertyUtil = new MedclipsPropertyUtil();
                }
            }
		}
		return medclipsPropertyUtil;
	}

	/**
	 * Hands out the live Properties object rather than a copy, so any change a caller makes alters
	 * what every getter and getUrlByKeys return for the rest of the process.
	 */
	public Properties getProperties()
    {
		return properties;
	}

	/**
	 * Like the getters below, returns the file's value when "url.www" is present and the literal
	 * default only when the key is absent.
	 */
	public String getWwwUrl()
    {
	    return getString("url.www", "https://www.medapp.example");
	}
	
	public String getInviteUrl()
    {
		return getString("url.invite", "https://invite.medapp.example");
	}
	
	public String getWirelessUrl()
    {
		return getString("url.wireless", "https://wireless.medapp.example");
	}

	public String getFollowupImgUrl()
    {
		return getString("url.followup_img", "https://followup.medapp-img.example");
	}
	
	public String getMedChartUrl()
    {
		return getString("url.medchart", "https://medchart.medapp.example");
	}

	public String getNewMedChartUrl()
    {
		return getString("url.new_medchart", "https://medchart-mr.medapp.example");
	}

    public String getMedicalRecordLibraryUrl()
    {
        return getString("url.mr_library", "https://services.medapp.example/doctor-pocket");
    }

    public String getMedicalRecordSearchUrl()
    {
        return getString("url.mr_library_search", "https://search-epocket.medapp.example");
    }
	
	public String getWeChartUrl()
    {
		return getString("url.wechart", "https://wechart.medapp.example");
	}
	
	public String getOperationUrl()
    {
		return getString("url.operation", "https://operation.medapp.example");
	}
	
	/**
	 * Properties.getProperty falls back to defaultValue only when the key is absent; a key present
	 * with an empty value yields "", so a named getter can return "" despite its non-empty
	 * default. getUrlByKey treats that case as missing.
	 */
	private String getString(String key, String defaultValue)
    {
		return properties.getProperty(key, defaultValue);
	}

    public String getServiceUrl()
    {
        return getString("url.service", "https://services.medapp.example");
    }

    public String getCreditsUrl()
    {
        return getString("url.credits", "https://credits.medapp.example");
    }

    public String getStatisticsUrl()
    {
        return getString("url.statistics", "https://tech.medapp.example");
    }

    public String getMedCircleUrl()
    {
        return getString("url.medical_circle", "https://quan.medapp.example");
    }

    public String getUserExtendUrl()
    {
        return getString("url.user_extend", "https://userextend.medapp.example");
    }

    public String getAttachmentDownloadUrl()
    {
        return getString("url.attachment_download", "https://medical.medapp-img.example");
    }

    public String getFormUrl()
    {
        return getString("url.form", "https://form.medapp.example");
    }

    public String getMedAdminUrl()
    {
        return getString("url.med_admin", "https://medadmin.medapp.example");
    }

    public String getCometUrl()
    {
        return getString("url.comet", "ws://comet.medapp.example");
    }

    public String getDictUrl()
    {
        return getString("url.dict", "https://dict.medapp.example");
    }

    public String getSocialUrl()
    {
        return getString("url.social", "https://social.medapp-img.example");
    }

    public String getSdShareConfigUrl()
    {
        return getString("url.sd_config", "");
    }

    public String getSdShareUrl()
    {
        return getString("url.sd_server", "");
    }

    /**
     * Yields "unknow" when the file has no "env" key, which isProdEnvironment treats as
     * non-production.
     */
    public String getServiceEnvironment()
    {
        return getString("env", "unknow");
    }

    /**
     * Exact, case-sensitive comparison: only the value "prod" counts, so "PROD", "production" or a
     * missing key all give false.
     */
    public boolean isProdEnvironment()
    {
        return "prod".equals(getServiceEnvironment());
    }

    public String getFeedBackUrl()
    {
        return getString("url.feed_back", "https://feedback.medapp.example");
    }

    public String getFollowupUrl()
    {
        return getString("url.follow_up", "https://medchart-followup-api.medapp.example");
    }

    public String getGoldDataFormat()
    {
        return getString("url.gold_data_format", "https://caseform.medapp.example");
    }

    public String getReportData()
    {
        return getString("url.data_report", "https://mp.medapp.example");
    }

    public String getPatientBaseUrl()
    {
        return getString("url.patient_base", "https://medchart-patient-api.medapp.example");
    }

    public String getUFlowUrl()
    {
        return getString("url.uflow", "https://uflow.medapp.example");
    }

    public String getPrescriptionUrl()
    {
        return getString("url.prescription", "https://hospital-online-prescription.medapp.example");
    }

    public String getMedicineUrl()
    {
        return getString("url.medicine", "https://hospital-online-medicine.medapp.example");
    }

    public String getPatientContentBaseUrl()
    {
        return getString("url.patient_content_base", "https://medchart-content-api.medapp.example");
    }
    public String getMigrateBaseUrl()
    {
        return getString("url.migrate_base", "https://medchart-migrate-api.medapp.example");
    }

    public String getDRBaseUrl()
    {
        return getString("url.dr_base", "https://drapi.medapp.example");
    }

    public String getSearchPatientBaseUrl()
    {
        return getString("url.search_patient_base", "https://qa-medchart-search.medapp.example");
    }

    public String getPatientByTagBaseUrl()
    {
        return getString("url.patient_tag_base", "https://medchart-patient-api.medapp-link.example");
    }

    public String getTemplateBaseUrl()
    {
        return getString("url.template_base", "https://medchart-wtc-api.medapp.example");
    }

    public String getCooperationBaseUrl()
    {
        return getString("url.cooperation_base", "https://medchart-group-api.medapp.example");
    }

    public String getMyProjectClickBaseUrl()
    {
        return getString("url.myproject_click", "https://bmapi.medapp.example/api/fe/project/report/click");
    }

    public String getMyProjectListBaseUrl()
    {
        return getString("url.myproject_list", "https://wxpage.medapp.example/meeting/project-list");
    }

    public String getMyProjectExistBaseUrl()
    {
        return getString("url.myproject_exist", "https://bmapi.medapp.example/api/fe/project/initiator/exist");
    }

    public String getConfigBaseUrl()
    {
        return getString("url.config_center", "https://config-center.medapp.example");
    }

    public String getCreateExcelBaseUrl()
    {
        return getString("url.createExcel", "https://doc-ocean-api.medapp.example");
    }

    public String getSanHomeProjectID()
    {
        return getString("id.dr_project_sanhome", "00000000-0000-0000-0000-000000000000");
    }

    public String getWxpageStaticUrl()
    {
        return getString("url.wxpage_static", "https://wxpage.medapp.example/static/htmls");
    }

    public String getCertUrl()
    {
        return getString("url.cert", "https://cert.medapp.example");
    }

    public String geUasUrl()
    {
        return getString("url.uas", "https://uas.medapp.example");
    }

    public String getWXpageUrl()
    {
        return getString("url.wxpage", "https://wxpage.medapp.example");
    }

    public String getMediaCenter()
    {
        return getString("url.media_center", "https://media-center.medapp.example");
    }

    public String getOceanUrl()
    {
        return getString("url.ocean", "https://cert.medapp.example");
    }

    public String getXhcpUrl()
    {
        return getString("url.xhcp", "https://xhcp.medapp.example");
    }

    /**
     * Throws NullPointerException for a null array. The result keeps the input order but can be
     * shorter: with no URL entries in the file, {"url.www", "url.nope"} gives one element, the
     * table's value for "url.www", because "url.nope" is in neither source.
     */
    public String[] getUrlByKeys(String[] urlKeys)
    {
        List<String> urlList = new ArrayList<>();

        for(int i = 0; i < urlKeys.length; i++)
        {
            String url = getUrlByKey(urlKeys[i]);
            // TextUtils.isEmpty counts both null and "" as empty, so keys that resolve to nothing
            // leave no gap in the result.
            if(!TextUtils.isEmpty(url))
            {
                urlList.add(url);
            }
        }

        // Passing an array of exactly the list's size makes toArray fill that same array, which is
        // then returned.
        String[] urls = new String[urlList.size()];
        urlList.toArray(urls);
        return urls;
    }

    private String getUrlByKey(String key)
    {
        // Uses "" rather than a real default so that "missing from the file" and "present but
        // empty" both reach the same fallback test below.
        String ret = getString(key, "");
        // Falls back to keyForUrl only for keys that table knows; any other key that is empty or
        // absent in the file returns "".
        if(TextUtils.isEmpty(ret) && keyForUrl.containsKey(key))
        {
            return keyForUrl.get(key);
        }
        return ret;
    }
}
