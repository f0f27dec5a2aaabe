/*
 * Implements XSLCloudAcadePluginInterface by turning each request into native work against
 * whichever activity XslActivityManager reports as current. Navigation calls open web views,
 * scheme pages or the image browser, or drive MainTabActivity's back handling, tab bar and
 * full-screen mode, and audio goes through one VideoPlayUtil held per instance. Image picking and
 * uploading finish asynchronously: chooseImg stores its callback in a static field before opening
 * the picker, and uploadImg reports results through its callback on the UI thread.
 */
package com.welveza.utils.flutterPlugin;

import android.app.Activity;
import android.text.TextUtils;

import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.util.XslActivityManager;
import com.facebook.react.bridge.UiThreadUtil;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.imageloader.UriScheme;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.cloudplugin.XSLCloudAcadePluginInterface;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XSLCloudAcadePlugin implements XSLCloudAcadePluginInterface {

    /**
     * Shared by playAudio and stopAudio, which both reach audio through this one instance.
     */
    private VideoPlayUtil videoPlayUtil = new VideoPlayUtil();

    @Override
    public void share(String url, String title, String des, String photoUrl) {
        // The share is shown on the current activity, and the listener only defers to
        // ShareListener's own onResult.
        ShareUtils.doUmengShare(XslActivityManager.getInstance().getCurrentActivity(), url, title, des, photoUrl, new ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                super.onResult(shareMedia);
            }
        });
    }

    /**
     * Static, so it outlives chooseImg and is overwritten by every later call; chooseImg never
     * invokes it itself.
     */
    public static ChooseImgCallBack chooseImgCallBack;

    @Override
    public void chooseImg(int maxNum, ChooseImgCallBack callback) {
        // Stored before the permission check, so it is set even if the picker never opens.
        XSLCloudAcadePlugin.chooseImgCallBack = callback;
        Activity activity = XslActivityManager.getInstance().getCurrentActivity();
        // Both outcomes open the same image picker, allowing 1 to maxNum images plus a camera
        // entry, started for result with code 188.
        PermissionUtils.checkStorageAndCamera(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                MediaX.create(activity)
                        .openGallery(MediaXMimeType.ofImage())
                        .maxSelectNum(maxNum)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .isCamera(true)
                        .selectionMode(2)
                        .glideOverride(340, 340)
                        .forResult(188);
            }

            @Override
            public void onDenied() {
                MediaX.create(activity)
                        .openGallery(MediaXMimeType.ofImage())
                        .maxSelectNum(maxNum)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .isCamera(true)
                        .selectionMode(2)
                        .glideOverride(340, 340)
                        .forResult(188);
            }
        });
    }

    @Override
    public void uploadImg(String prefix, String uploadUrl, List<String> photoSelecteds, UploadImgCallBack callback) {
        // One list serves every outcome: it stays empty for a missing upload URL or a failure, and
        // is filled with save URLs on success.
        List<String> urls = new ArrayList<>();
        // A null or empty upload URL fails at once, with a failure toast and a synchronous
        // callback carrying the empty list, before any upload starts.
        if (TextUtils.isEmpty(uploadUrl)) {
            ToastWrapper.showText("上传图片失败");
            callback.callBack(urls);
            return;
        }
        UploadUtils.uploadFiles(photoSelecteds, uploadUrl, new UploadUtils.UploadFilesFinish() {

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfos) {
                // Delivered on the UI thread; if no activity is current at that moment, the
                // callback is not called at all.
                UiThreadUtil.runOnUiThread(() -> {
                    if (XslActivityManager.getInstance().getCurrentActivity() != null) {
                        for (UploadCredentials.FileInfo fileInfo : fileInfos) {
                            urls.add(fileInfo.getSaveUrl());
                        }
                        callback.callBack(urls);
                    }

                });
            }


            @Override
            public void uploadFailure(String error) {
                UiThreadUtil.runOnUiThread(() -> {
                    // Failure comes back through the same callback with the empty list, and the
                    // error text is not passed on.
                    callback.callBack(urls);
                });
            }


            @Override
            public void uploadStart() {

            }
        });
    }

    @Override
    public void goBack(boolean isOverride) {
        // On MainTabActivity, isOverride goes to setCanPop and the back press runs only when it is
        // false; elsewhere false finishes the current activity and true does nothing, so
        // goBack(true) on a MainTabActivity only updates setCanPop.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).setCanPop(isOverride);
            if (!isOverride) {
                ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).onBackPressed();
            }

        } else {
            if (!isOverride) {
                XslActivityManager.getInstance().getCurrentActivity().finish();
            }
        }
    }

    @Override
    public void hidMainTab() {
        // Tab bar toggles do nothing unless the current activity is a MainTabActivity.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).hideMainTab();
        }
    }

    @Override
    public void showMainTab() {
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).showMainTab();
        }
    }

    @Override
    public void goCloudClassRoom(String uuid) {
        MedclipsWebViewActivity.start(XslActivityManager.getInstance().getCurrentActivity(), uuid);
    }

    @Override
    public void goLinkDetail(String url, String linkId) {
        MedclipsWebViewActivity.startCircleWebView(XslActivityManager.getInstance().getCurrentActivity(), url);
    }

    @Override
    public void goWebView(String url) {
        MedclipsWebViewActivity.start(XslActivityManager.getInstance().getCurrentActivity(), url);
    }


    @Override
    public void playAudio(String audioUrl, PlayAudioCallBack callBack) {
        videoPlayUtil.downloadAndPlayAudio(audioUrl, callBack);
    }

    @Override
    public void stopAudio(String filePath) {
        videoPlayUtil.stopAudio();
    }

    @Override
    public void pushNativePage(String uri) {
        // The raw URI is logged at error level before XSLScheme routes it from the current
        // activity.
        LogUtil.e("pushNativePage *********", uri);
        XSLScheme.go(XslActivityManager.getInstance().getCurrentActivity(), uri);
    }

    @Override
    public void previewImages(List<String> photoUrls, int position) {
        SecurityUtil.setStartNewActivity(true);
        // Entries are converted in order, so position still points at the same image.
        ArrayList<String> urls = new ArrayList<>(photoUrls.size());
        for (int i = 0; i < photoUrls.size(); i++) {
            String url = photoUrls.get(i);
            // Anything starting with "http", https included, is kept; any other value, such as a
            // bare file key, becomes a file URI when its local copy exists and otherwise is
            // rewritten by AppUrls under the academy.content.file scene.
            if (!url.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(url))) {
                    url = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(url));
                } else {
                    url = AppUrls.getRedirectUrl(XslActivityManager.getInstance().getCurrentActivity(), url, "academy.content.file");
                }
            }
            urls.add(url);
        }
        BrowseImageActivity.go(XslActivityManager.getInstance().getCurrentActivity(), urls, position, false);
    }

    @Override
    public void trackEvent(String id, Map<String, Object> params) {
        MedChartDataAnalyzer.trackEvent(id, params);
    }

    @Override
    public void hideBar(boolean ishideTab) {
        // ishideTab reaches setFullScreen only on a MainTabActivity; elsewhere the call does
        // nothing.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity) {
            ((MainTabActivity) XslActivityManager.getInstance().getCurrentActivity()).setFullScreen(ishideTab);
        }
    }
}
