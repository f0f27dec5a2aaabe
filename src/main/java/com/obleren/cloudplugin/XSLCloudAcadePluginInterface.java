package com.obleren.cloudplugin;

import java.util.List;
import java.util.Map;

/**
 * What the cloud academy Flutter pages ask of the app; XSLCloudAcadePlugin hands each call of its
 * channel to the app's implementation.
 */
public interface XSLCloudAcadePluginInterface {

    void share(String url, String title, String des, String photoUrl);

    void chooseImg(int maxNum, ChooseImgCallBack callback);

    void uploadImg(String prefix, String uploadUrl, List<String> photoSelecteds, UploadImgCallBack callback);

    void goBack(boolean isOverride);

    void hidMainTab();

    void showMainTab();

    void goCloudClassRoom(String uuid);

    void goLinkDetail(String url, String linkId);

    void goWebView(String url);

    void playAudio(String audioUrl, PlayAudioCallBack callBack);

    void stopAudio(String filePath);

    void pushNativePage(String uri);

    void previewImages(List<String> photoUrls, int position);

    void trackEvent(String id, Map<String, Object> params);

    void hideBar(boolean ishideTab);

    interface ChooseImgCallBack {
        void callBack(List<String> paths);
    }

    interface UploadImgCallBack {
        void callBack(List<String> urls);
    }

    /**
     * state: "playing", "completed" or "error".
     */
    interface PlayAudioCallBack {
        void callBack(String state);
    }
}
