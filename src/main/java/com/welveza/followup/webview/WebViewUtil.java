/*
 * Provides static helpers that hand web view actions to the system: opening the app's settings
 * page, passing a URL to an external viewer, queueing a download with DownloadManager, and routing
 * media and tel: links. download falls back to the other two helpers when enqueueing fails.
 * SecurityUtil.setStartNewActivity(true) is called before some external launches, and its effect
 * is defined in SecurityUtil.
 */
package com.welveza.followup.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.URLUtil;

import com.welveza.followup.R;
import com.welveza.followup.utils.SecurityUtil;
import com.welveza.followup.views.ToastWrapper;

public class WebViewUtil {



    /**
     * Any failure, for example no activity to handle the settings intent, is printed and
     * swallowed.
     */
    public static void openAppSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try block, so a missing handler for the URL throws to the caller.
     */
    public static void downloadInSystemBrowser(Context context, String downloadUrl) {
        SecurityUtil.setStartNewActivity(true);
        Uri uri = Uri.parse(downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void download(final Activity context, String downloadUrl, String mimetype, String errorUrl) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        String fileName = Uri.parse(downloadUrl).getLastPathSegment();
        if (fileName == null) {
            fileName = URLUtil.guessFileName(downloadUrl, null, null);
        }
        request.setTitle(fileName);
        request.setMimeType(mimetype);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // The first attempt asks for a completion notification. A SecurityException leads to a
            // retry with VISIBILITY_VISIBLE only. The toast appears only after an enqueue
            // succeeds.
            try {
                manager.enqueue(request);
            } catch (SecurityException e) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                manager.enqueue(request);
            }
            ToastWrapper.showText(context.getString(R.string.web_view_start_download));
        } catch (IllegalArgumentException e) {
            openAppSettings(context, "com.drarorel.dossier");
        } catch (Exception e) {
            downloadInSystemBrowser(context, errorUrl);
        }
    }

    /**
     * Always returns true, so callers treat every URL, null included, as handled. Only .mp3, .mp4
     * and tel: URLs launch anything, and the suffix check runs on the whole URL, so "a.mp4?x=1"
     * does not match.
     */
    public static boolean urlLoading(Activity context, String url) {
        if (url == null) return true;
        if (url.endsWith(".mp3") || url.endsWith(".mp4")) {
            SecurityUtil.setStartNewActivity(true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type follows the suffix: "audio/mpeg" for .mp3 and "video/mp4" otherwise. A
            // missing player is printed and ignored.
            intent.setDataAndType(Uri.parse(url), url.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (url.startsWith("tel:")) {
            SecurityUtil.setStartNewActivity(true);
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        return true;
    }

}
