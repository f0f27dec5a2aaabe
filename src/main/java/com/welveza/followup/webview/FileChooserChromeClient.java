/*
 * Web chrome client that forwards page titles and answers the page's file inputs by launching a
 * system content picker. onShowFileChooser keeps the page's callback and starts the picker from
 * the held activity with the TAKE_PICTURE request code. The activity must pass the result back
 * through onChooseResult or onActivityResultInternal, which turn the returned Intent into URIs,
 * deliver them and clear the callback. Titles go to the UpdateTitle callback when one was given,
 * otherwise to a UI-change broadcast.
 */
package com.welveza.followup.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.CameraUtil;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.util.BroadcastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileChooserChromeClient extends XSLWebChromeClient {
    /**
     * Request code used by openImageChooserActivity; results arriving with this code or
     * TAKE_PICTURE are the only ones handled.
     */
    static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Non-null means a file request is pending; onChooseResult uses this to choose the array path.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Held weakly so this client does not keep the activity from being collected.
     */
    private WeakReference<Activity> activityWeakReference;
    private UpdateTitle titleCallback;

    public FileChooserChromeClient(WeakReference<Activity> weakReference) {
        super(null);
        activityWeakReference = weakReference;
        titleCallback = null;
    }

    public FileChooserChromeClient(WeakReference<Activity> weakReference, UpdateTitle updateTitle) {
        super(null);
        activityWeakReference = weakReference;
        titleCallback = updateTitle;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // When a callback is set, the title goes only there and the base handling is skipped.
        if (titleCallback != null) {
            titleCallback.setTitle(title);
        } else {
            super.onReceivedTitle(view, title);
            ArrayMap<String, String> data = new ArrayMap<>();
            // Titles containing a dot are not broadcast, e.g. "index.html" is dropped while
            // "Settings" is sent.
            if (title.contains(".")) {
                return;
            }
            data.put("action", "update_title");
            data.put("update_title", title);
            BroadcastUtil.notifyUIChange(view.getContext(), data);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Stored before launching so the result handlers can answer this request later.
        uploadMessageAboveL = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Launched with TAKE_PICTURE, not FILE_CHOOSER_RESULT_CODE, so the result comes back under
        // that request code.
        activityWeakReference.get().startActivityForResult(Intent.createChooser(intent, "File Chooser"), XSLWebViewActivity.TAKE_PICTURE);

        // Returning true tells WebView that the app will call filePathCallback itself.
        return true;
    }

    /**
     * 在onActivityResult中调用
     */
    public void onActivityResultInternal(int resultCode, Intent intent) {
        // A result with no pending request is ignored.
        if (uploadMessageAboveL == null) return;
        // Stays null on cancel or when no Intent is returned; WebView reads a null value as
        // nothing chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multi-select items come in ClipData, but a non-null data string then replaces that
            // array, e.g. three clip items plus a data URI yield a single-element result.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // Cleared after delivery because a WebView callback is answered once; a stale one would
        // also steer onChooseResult into the array path.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    // type 0 picks a file, type 1 takes a photo
    private void choosePicture(int type) {
        if (type == 0) {
            openImageChooserActivity();
        } else if (type == 1) {
            Intent intent = new Intent();
            // Returns early when CameraUtil reports the camera unavailable; otherwise the capture
            // screen gets a "limit" extra of 1.
            if(CameraUtil.willWarnCameraNotAvailable(activityWeakReference.get()))
                return;
            intent.setClass(activityWeakReference.get(), ShareContinuousCaptureActivity.class);
            intent.putExtra("limit", 1);
            activityWeakReference.get().startActivityForResult(intent, XSLWebViewActivity.TAKE_PICTURE);
        }
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 10000 is the same value as FILE_CHOOSER_RESULT_CODE.
        activityWeakReference.get().startActivityForResult(Intent.createChooser(i, XSLApplicationLike.getInstance().getString(R.string.select_file)), 10000);
    }

    private void onActivityResultBelowL(final int requestCode,
                                        final int resultCode,
                                        final Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage) return;
            // Cancel or a missing Intent delivers null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == XSLWebViewActivity.TAKE_PICTURE) {
            if (uploadMessage == null) return;
            // Capture results carry file paths under "picpaths", and only the first path becomes
            // the result. An empty or missing list returns without answering the callback.
            Bundle bundle = intent.getExtras();
            @SuppressWarnings("unchecked")
            ArrayList<String> fileList = (ArrayList<String>) bundle.getSerializable("picpaths");
            if (fileList == null || fileList.isEmpty()) return;
            Uri result = Uri.fromFile(new File(fileList.get(0)));
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    private void onActivityResultAboveL(final int requestCode,
                                        final int resultCode,
                                        final Intent intent) {
        // Other request codes leave the callback pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                && requestCode != XSLWebViewActivity.TAKE_PICTURE)
            return;
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        } else if (resultCode == XSLWebViewActivity.TAKE_PICTURE && requestCode == XSLWebViewActivity.TAKE_PICTURE) {
            Bundle bundle = intent.getExtras();
            @SuppressWarnings("unchecked")
            ArrayList<String> fileList = (ArrayList<String>) bundle.getSerializable("picpaths");
            if (fileList != null) {
                results = new Uri[fileList.size()];
                for (int i = 0; i < fileList.size(); i++) {
                    results[i] = Uri.fromFile(new File(fileList.get(i)));
                }
            }
        }
        // Delivers null when neither branch produced URIs, which the page sees as no selection.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    public void onChooseResult(final int requestCode,
                               final int resultCode,
                               final Intent intent) {
        // A pending array callback routes to the array path; otherwise the single-URI path is
        // used.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            onActivityResultBelowL(requestCode, resultCode, intent);
        }
    }

    /**
     * Implemented by the host to receive page titles in place of the broadcast.
     */
    interface UpdateTitle {
        void setTitle(String title);
    }
}
