/*
 * Handles Umeng share callbacks. On success or failure it records a share-out event tagged with
 * medicalRecordUid and a channel label mapped from the platform. Failures also show a toast, while
 * start and cancel are ignored.
 */
package com.welveza.followup.utils.share;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.followup.R;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.views.ToastWrapper;

/**
 * 友盟分享回调，medicalRecordUid 用于埋点分享记录
 */
public class ShareListener implements UMShareListener {

    private String medicalRecordUid;

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onResult(final SHARE_MEDIA shareMedia) {
        // Any platform other than WEIXIN and WEIXIN_CIRCLE falls through to the QQ label.
        String contact = SHARE_MEDIA.WEIXIN.equals(shareMedia) ? "微信好友" : SHARE_MEDIA.WEIXIN_CIRCLE.equals(shareMedia) ? "朋友圈" : "QQ";
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid, contact, "succeeded", "");
    }

    @Override
    public void onError(final SHARE_MEDIA shareMedia,
                        final Throwable throwable) {
        // A message containing "2008" shows a prompt to install the platform's client, labelled
        // with a fixed name for WEIXIN platforms and the enum name otherwise; any other error
        // shows the generic failure toast.
        if (throwable.getMessage().contains("2008")) {
            ToastWrapper.warn("请下载安装" + (shareMedia.name().contains("WEIXIN") ? "微信" : shareMedia.name()) + "客户端");
        } else {
            ToastWrapper.faile(R.string.recordshare_failure);
        }
        String contact = SHARE_MEDIA.WEIXIN.equals(shareMedia) ? "微信好友" : SHARE_MEDIA.WEIXIN_CIRCLE.equals(shareMedia) ? "朋友圈" : "QQ";
        // The raw error message goes into the tracked event as the failure reason.
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid, contact, "failed", throwable.getMessage());
    }

    @Override
    public void onCancel(final SHARE_MEDIA shareMedia) {
    }


}
