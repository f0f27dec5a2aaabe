// Stand-in for Umeng share's ShareAction (a social sharing SDK handing content to WeChat/QQ/Weibo apps,
// not rebuilt). Plain: open() shows the platforms in a simple list dialog and hands the tap to the
// board listener; share() reaches no platform app, so it reports onStart and then onError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(Object media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open(ShareBoardConfig config) {
        if (activity == null) {
            return;
        }
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getLabel();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (boardListener != null) {
                        boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
                    }
                })
                .show();
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        callback.onError(platform, new IllegalStateException("no " + platform + " client to share to"));
    }
}
