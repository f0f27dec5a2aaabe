/*
 * Builds an attachment download address by joining the redirect root, an "&url=" key, the
 * attachment download address and the patient uid.
 */
package com.seltetro.download;

import com.drarorel.dossier.util.AppUrls;
import com.welveza.patient.base.GlideUrls;

public class DownloadHelper {

    public static String getDownloadUrl(String patientUid, String path) {
        String resultUrl = GlideUrls.DEFAULT_IMG_REDIRECT_ROOT +
                "&url=" + AppUrls.ATTACHMENT_DOWNLOAD + patientUid;
        return resultUrl;
    }
}
