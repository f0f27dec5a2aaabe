/*
 * Builds an attachment download URL by appending the file key to AppUrls.ATTACHMENT_DOWNLOAD.
 */
package com.welveza.followup.utils;

public class DownloadHelper {

    public static String getDownloadPath(String fileKey) {
        return AppUrls.ATTACHMENT_DOWNLOAD + fileKey;
    }
}
