/*
 * Opens the share board or shares directly through the Umeng SDK, filling blank title, description
 * and URL from string resources. The board methods attach a DefaultShareListener. When the user
 * picks a platform, it builds a web link with a thumbnail, runs the share with the caller's
 * listener or a default one, and records a "share" event through MedChartDataAnalyzer.trackShare.
 * The WeChat methods skip the board and share to WEIXIN at once.
 */
package com.welveza.utils.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.List;

public class ShareUtils {

    /**
     * Platforms shown on the board by the first doUmengShare overload, and the fallback when the
     * second overload gets a null list.
     */
    private static final SHARE_MEDIA[] SHARE_MEDIA_LIST = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ
    };

    /**
     * umeng分享
     */
    public static void doUmengShare(final Activity activity, String title, String description,
                                    String clickUrl, final String imageUrl, final UMShareListener shareListener){
        // Each blank argument is replaced by its string resource, so the board listener always
        // receives non-blank title, content and URL. The image URL is passed on untouched and
        // resolved later by getIconImage.
        final String mTitle = StringUtils.isBlank(title) ? activity.getString(R.string.more_title_share) : title;
        final String mcontent = StringUtils.isBlank(description) ? activity.getString(R.string.default_share_description) : description;
        final String mUrl = StringUtils.isBlank(clickUrl) ? activity.getString(R.string.default_share_url) : clickUrl;

        // The SecurityUtil flag is set before the board opens. Both board overloads set it the
        // same way.
        SecurityUtil.setStartNewActivity(true);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setCancelButtonVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        // Nothing is shared here. The listener built below runs only when the user taps a
        // platform, and it carries empty type and item id, so its analytics item type becomes
        // "web_view".
        new ShareAction(activity).setDisplayList(SHARE_MEDIA_LIST )
                .setShareboardclickCallback(new DefaultShareListener(activity, mTitle, mcontent, mUrl, imageUrl,
                "", "", shareListener))
                .open(config);

    }

    /**
     * Like the first overload, but the board shows only the platforms named in shareList, and type
     * and itemNid are sent to the share analytics.
     */
    public static void doUmengShare(final Activity activity, String title, String description,
                                    String clickUrl, final String imageUrl, String type,
                                    String itemNid, List<String> shareList, final UMShareListener shareListener){
        final String mTitle = StringUtils.isBlank(title) ? activity.getString(R.string.more_title_share) : title;
        final String mcontent = StringUtils.isBlank(description) ? activity.getString(R.string.default_share_description) : description;
        final String mUrl = StringUtils.isBlank(clickUrl) ? activity.getString(R.string.default_share_url) : clickUrl;

        // A null list falls back to the default platform list. That path drops type and itemNid,
        // because the first overload passes empty strings for them.
        if (shareList == null) {
            doUmengShare(activity, mTitle, mcontent, mUrl, imageUrl, shareListener);
            return;
        }

        SecurityUtil.setStartNewActivity(true);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setCancelButtonVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        // Each entry must be the exact name of a SHARE_MEDIA constant, or valueOf throws
        // IllegalArgumentException before the board opens. For example, ["WEIXIN", "QQ"] gives a
        // two-item board. An empty list yields an empty display list.
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[shareList.size()];
        for (int i = 0; i < shareList.size(); i++) {
            shareMedia[i] = SHARE_MEDIA.valueOf(shareList.get(i));
        }
        new ShareAction(activity).setDisplayList(shareMedia)
                .setShareboardclickCallback(new DefaultShareListener(activity, mTitle, mcontent, mUrl, imageUrl,
                        type, itemNid, shareListener))
                .open(config);

    }

    /**
     * umeng微信分享
     */
    public static void doUmengWeiXinShare(final Activity activity, String title, String description,
                                          final String clickUrl, UMImage umImage, final UMShareListener shareListener){

        final String mTitle = StringUtils.isBlank(title) ? activity.getString(R.string.more_title_share) : title;
        final String mcontent = StringUtils.isBlank(description) ? activity.getString(R.string.default_share_description) : description;
        final String mUrl = StringUtils.isBlank(clickUrl) ? activity.getString(R.string.default_share_url) : clickUrl;
        // Without an image, the thumbnail falls back to the app icon bitmap.
        if (umImage == null) {
            umImage = getIconImage(activity, null);
        }
        SecurityUtil.setStartNewActivity(true);
        UMWeb web = new UMWeb(mUrl);
        web.setTitle(mTitle);
        web.setThumb(umImage);
        web.setDescription(mcontent);
        // Shares at once to WeChat friends, with no board. The caller's listener receives the
        // result and is passed as given, even if null.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                .setCallback(shareListener).share();

    }

    /**
     * Shares a bare image to WeChat. It applies no defaults and does not set the SecurityUtil
     * flag.
     */
    public static void doUmengWeiXinShare(final Activity activity, UMImage umImage, final UMShareListener shareListener){
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umImage)
                .setCallback(shareListener).share();

    }

    /**
     * An empty or null imgUrl gives the bundled icon bitmap, and any other value is handed to
     * UMImage as a URL.
     */
    private static UMImage getIconImage(Activity activity, String imgUrl) {
        UMImage image;
        if (TextUtils.isEmpty(imgUrl)) {
            Resources resources = activity.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.icon);
            // R.drawable.icon must resolve to a BitmapDrawable, or this cast throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            image = new UMImage(activity, bitmap);
        } else {
            image = new UMImage(activity, imgUrl);
        }

        return image;
    }

    /**
     * Board click handler that holds the already-defaulted share content and analytics fields from
     * doUmengShare.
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

        public DefaultShareListener(Activity activity, String title, String content, String url,
                                    String imageUrl, String type, String itemNid, UMShareListener shareListener){
            this.mActivity = activity;
            this.mTitle = title;
            this.mUrl = url;
            this.mImageUrl = imageUrl;
            this.mContent = content;
            this.mType = type;
            this.mItemNid = itemNid;
            this.mShareListener = shareListener;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null listener is replaced on the first click with one that only reports errors, by
            // toast and log. It is stored in the field, so later clicks reuse it.
            if (mShareListener == null) {
                mShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        ToastWrapper.faile(R.string.recordshare_failure);
                        LogUtil.e("分享", throwable.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                };
            }
            UMWeb web = new UMWeb(mUrl);
            web.setTitle(mTitle);
            // Each click resolves the thumbnail again from mImageUrl.
            web.setThumb(getIconImage(mActivity, mImageUrl));
            web.setDescription(mContent);
            new ShareAction(mActivity).setPlatform(share_media).withMedia(web)
                    .setCallback(mShareListener).share();
            // Maps the picked platform to an analytics channel label. WEIXIN, WEIXIN_CIRCLE, QQ,
            // SMS and SINA each get a label, and any other platform gives an empty string.
            String channel = share_media.equals(SHARE_MEDIA.WEIXIN) ? "微信好友" : share_media
                    .equals(SHARE_MEDIA.WEIXIN_CIRCLE) ? "朋友圈" : share_media
                    .equals(SHARE_MEDIA.QQ) ? "QQ" : share_media
                    .equals(SHARE_MEDIA.SMS)? "短信" :  share_media.equals(SHARE_MEDIA.SINA) ? "新浪微博" : "";
            // Recorded on every click, whatever the share callback later reports. The item type is
            // "红包帖" only when mType equals "红包", and "web_view" otherwise, including the empty
            // type from the first overload. mType is also sent as the type property.
            MedChartDataAnalyzer.trackShare(!TextUtils.isEmpty(mType) && mType.equals("红包") ? "红包帖"
                    : "web_view", mItemNid, mTitle, channel, mType);
        }
    }


}
