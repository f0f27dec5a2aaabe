/*
 * Opens Umeng share boards and sends share actions. The board variants build a centered white
 * board through initShareStyle and attach a DefaultShareListener. When the user taps a platform,
 * that listener wraps title, content, link and thumbnail into a UMWeb, shares it and records a
 * tracking event. The doUmengWeiXinShare variants skip the board and share straight to WEIXIN,
 * either a link card or a bare image.
 */
package com.welveza.followup.utils.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.welveza.followup.R;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.SecurityUtil;
import com.welveza.followup.views.ToastWrapper;
import com.drarorel.dossier.util.LogUtil;

import java.util.List;

public class ShareUtils {

    /**
     * Default board platforms, used whenever no explicit platform name list is given.
     */
    private final static SHARE_MEDIA[] SHARE_MEDIA_LIST = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};

    /**
     * Type and item id are passed as empty strings, so the tracked source always falls back to
     * web_view for this overload.
     */
    public static void doUmengShare(Activity activity, String title, String content, String shareUrl, String imageUrl, UMShareListener shareListener) {
        ShareBoardConfig boardConfig = initShareStyle();
        new ShareAction(activity).setDisplayList(SHARE_MEDIA_LIST).setShareboardclickCallback(
                new DefaultShareListener(activity, title, content, shareUrl, imageUrl, "", "", shareListener))
                .open(boardConfig);
    }

    /**
     * @param activity     上下文
     * @param title        标题
     * @param content      内容
     * @param shareUrl     链接
     * @param imageUrl     图片
     * @param type         类型，用于统计
     * @param itemNid      商品id，用于统计
     * @param shareMedias  分享平台名称列表
     * @param shareListener 分享监听
     */
    public static void doUmengShare(Activity activity, String title, String content, String shareUrl, String imageUrl, String type,
                                    String itemNid, List<String> shareMedias, UMShareListener shareListener) {
        // A null list delegates to the default-platform overload, dropping type and itemNid; an
        // empty list builds an empty display list.
        if (shareMedias == null) {
            doUmengShare(activity, title, content, shareUrl, imageUrl, shareListener);
            return;
        }
        ShareBoardConfig boardConfig = initShareStyle();
        SHARE_MEDIA[] shareMediaList = new SHARE_MEDIA[shareMedias.size()];
        for (int i = 0; i < shareMedias.size(); i++) {
            // Names must match SHARE_MEDIA constants exactly, for example "QQ" or "WEIXIN_CIRCLE";
            // valueOf throws IllegalArgumentException for any other string and
            // NullPointerException for null.
            shareMediaList[i] = SHARE_MEDIA.valueOf(shareMedias.get(i));
        }
        new ShareAction(activity).setDisplayList(shareMediaList).setShareboardclickCallback(
                new DefaultShareListener(activity, title, content, shareUrl, imageUrl, type, itemNid, shareListener))
                .open(boardConfig);
    }

    /**
     * Shares a link card straight to WEIXIN without a board or tracking; a null image is replaced
     * by the app icon through getIconImage.
     */
    public static void doUmengWeiXinShare(Activity activity, String title, String description, String url, UMImage umImage, UMShareListener shareListener) {
        if (umImage == null) {
            umImage = getIconImage(activity, null);
        }
        SecurityUtil.setStartNewActivity(true);
        SecurityUtil.setStartNewActivity(true);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(umImage);  //缩略图
        web.setDescription(description);//描述
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();

    }


    /**
     * Shares only the given image to WEIXIN, with no board, link or tracking.
     */
    public static void doUmengWeiXinShare(Activity activity, UMImage umImage, UMShareListener shareListener) {

        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umImage).setCallback(shareListener).share();

    }

    /**
     * A fresh config is built per call: no item backgrounds, cancel button or indicator, centered
     * on a white background.
     */
    private static ShareBoardConfig initShareStyle() {
        ShareBoardConfig boardConfig = new ShareBoardConfig();
        boardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        boardConfig.setShareboardBackgroundColor(Color.WHITE);
        boardConfig.setCancelButtonVisibility(false);
        boardConfig.setIndicatorVisibility(false);
        boardConfig.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        return boardConfig;
    }


    /**
     * A null or empty path falls back to the bundled R.drawable.icon bitmap; the cast requires
     * that drawable to be a BitmapDrawable, otherwise it throws ClassCastException.
     */
    private static UMImage getIconImage(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return new UMImage(activity, ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.icon)).getBitmap());
        } else {
            return new UMImage(activity, path);
        }
    }


    /**
     * Board click callback that holds the share content until a platform is picked; one instance
     * is created per opened board.
     */
    private static class DefaultShareListener implements ShareBoardlistener {

        private Activity mActivity;
        private String mTitle;
        private String mUrl;
        private String mImageUrl;
        private String mContent;
        private String mType;
        private String mItemNid;
        private UMShareListener mShareListener;

        public DefaultShareListener(Activity activity, String title, String content, String shareUrl, String imageUrl, String type,
                                    String itemNid, UMShareListener shareListener) {
            mActivity = activity;
            mTitle = title;
            mUrl = shareUrl;
            mImageUrl = imageUrl;
            mContent = content;
            mType = type;
            mItemNid = itemNid;
            mShareListener = shareListener;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
            // Without a caller listener, a fallback is created on the first click and kept in the
            // field, so later clicks reuse it; it only toasts and logs errors.
            if (mShareListener == null) {
                mShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastWrapper.faile(R.string.recordshare_failure);
                        LogUtil.e("分享", throwable.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                };
            }
            UMWeb web = new UMWeb(mUrl);
            web.setTitle(mTitle);//标题
            // The thumbnail is always built from mImageUrl, with no icon fallback as in
            // doUmengWeiXinShare.
            web.setThumb(new UMImage(mActivity, mImageUrl));  //缩略图
            web.setDescription(mContent);//描述
            new ShareAction(mActivity).setPlatform(shareMedia).withMedia(web).setCallback(mShareListener).share();
            // SMS is labelled "短信", and any unlisted platform gets an empty channel.
            String channel = shareMedia.equals(SHARE_MEDIA.WEIXIN) ? "微信好友" : shareMedia.equals(SHARE_MEDIA.WEIXIN_CIRCLE) ? "朋友圈" : shareMedia.equals(SHARE_MEDIA.QQ) ? "QQ" : shareMedia.equals(SHARE_MEDIA.SMS) ? "短信" : shareMedia.equals(SHARE_MEDIA.SINA) ? "新浪微博" : "";
            // Tracking runs right after share() is issued, before any result callback, so it
            // records the attempt. Source is "红包贴" only when mType equals "红包", else "web_view";
            // for example the default overload's empty mType gives web_view with an empty itemNid.
            MedChartDataAnalyzer.trackShare(!TextUtils.isEmpty(mType) && mType.equals("红包") ? "红包贴" : "web_view", mItemNid, mTitle, channel, mType);

        }

    }
}
