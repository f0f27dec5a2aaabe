/*
 * Static helpers for leaving a WebView page: opening this app's system settings, handing a URL to
 * an external viewer or the dialer, and queueing a file with the system DownloadManager. download
 * falls back to the settings screen or an external viewer when queueing fails, and urlLoading
 * routes audio, video and phone links to other apps.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.URLUtil;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.utils.SecurityUtil;

public class WebViewUtil {

    /**
     * Any failure to open the settings screen is printed and swallowed; the new-task flag lets a
     * non-activity context start it.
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

    public static void downloadInSystemBrowser(Context context, String url) {
        // Marks in SecurityUtil that a new activity is about to start, as the other external
        // launches in this class do; the startActivity call has no catch of its own.
        SecurityUtil.setStartNewActivity(true);
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void download(Activity context, String url, String contentType, String finalUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is taken from the last path segment, so ".../files/report.pdf" gives
        // "report.pdf". It is used as both the notification title and the name in Downloads.
        String title = Uri.parse(url).getLastPathSegment();
        // The last path segment is null when the URL has no path, and then a name is guessed from
        // the URL alone.
        if (title == null) {
            title = URLUtil.guessFileName(url, null, null);
        }

        request.setTitle(title);
        // The caller's content type becomes the MIME type stored with the download.
        request.setMimeType(contentType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // An IllegalArgumentException opens the settings for com.drarorel.dossier. Any other
        // failure hands finalUrl, not url, to an external viewer.
        try {
            try {
                // If enqueue rejects the request with a SecurityException, it is retried once with
                // a notification shown only while running; a second failure reaches the outer
                // catches.
                dm.enqueue(request);
            } catch (SecurityException se) {
                // 下载通知不可用
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                dm.enqueue(request);
            }

            // 通知用户下载已经开始
            ToastWrapper.showText(context.getString(R.string.web_view_start_download));
        } catch (IllegalArgumentException e) {
            // 默认下载不可用
            openAppSettings(context, "com.drarorel.dossier");
        } catch (Exception e) {
            downloadInSystemBrowser(context, finalUrl);
        }
    }

    public static boolean urlLoading(Activity context, String url) {
        if(url == null) {
            /* 不对url判空下面的 Uri.parse(url) 会产生NPE*/
            return true;
        }
        //用外部应用播放音视频
        if (url.endsWith(".mp3") || url.endsWith(".mp4")) {
            SecurityUtil.setStartNewActivity(true);
            Intent mIntent = new Intent("android.intent.action.VIEW");
            // The MIME type follows the suffix, and the suffix test is case-sensitive, so ".MP4"
            // or a URL with a query after ".mp4" goes to the last branch instead.
            mIntent.setDataAndType(Uri.parse(url), url.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
            try {
                // With no app to play the file, the error is printed and the URL still counts as
                // handled.
                context.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("tel:")) {
            SecurityUtil.setStartNewActivity(true);
            // Opens the dialer with the number filled in rather than placing the call.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else {
            // Every path returns true, including URLs that match neither branch and get no action
            // here.
            return true;
        }
    }
}
