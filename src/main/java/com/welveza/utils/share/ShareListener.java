/*
 * Reports how a shared medical record fared to analytics. Success and error callbacks each send a
 * share_out event through MedChartDataAnalyzerHelper.trackShareOut, using the medicalRecordUid
 * field as the item id. Start and cancel do nothing.
 */
package com.welveza.utils.share;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

public class ShareListener implements UMShareListener {

    /**
     * Sent as the item id of every share_out event this listener records.
     */
    private String medicalRecordUid;

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Picks the channel label. WEIXIN and WEIXIN_CIRCLE get their own labels, and every other
        // platform is recorded as "QQ".
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid,
                SHARE_MEDIA.WEIXIN.equals(platform) ? "微信好友" : SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform) ? "朋友圈" : "QQ",
                "succeeded", "");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable throwable) {
        // If the error message contains "2008", the user sees an install prompt instead of the
        // generic failure toast. The prompt names WeChat for any WEIXIN-named platform and the raw
        // enum name otherwise. Either way the failure is tracked with the message as its reason.
        if(throwable.getMessage().contains("2008")) {
            ToastWrapper.warn("请下载安装" + (platform.name().contains("WEIXIN") ? "微信" : platform.name()) + "客户端");
        } else {
            ToastWrapper.faile(R.string.recordshare_failure);
        }
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid,
                SHARE_MEDIA.WEIXIN.equals(platform) ? "微信好友" : SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform) ? "朋友圈" : "QQ",
                "failed", throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }


}
