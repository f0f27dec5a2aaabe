/*
 * Picks at most one prompt to show on a screen, in priority order. It first looks for a floating
 * banner ad from AdService. If none qualifies, it tries the push-reminder dialog. If that is not
 * shown either, it opens a dialog for the first unread high-priority notice. The passed context
 * must be an Activity, because the banner path casts it. Banner shows and clicks are tracked
 * before the click action runs.
 */
package com.welveza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.ad.AdService;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.service.NotificationServiceUtils;
import com.yzy.notification.utils.NotificationSharedPreference;
import com.yzy.notification.utils.PushUtils;

import java.util.List;

public class FloatingWindowUtil {

    public static void showFloatingWindow(Context context) {
        // The show-ad flag is cleared before loading, whatever banners come back.
        MySharedPreferences.setShowAD(false);
        AdService.loadBanners(context , 12, new AdService.LoadBannerInfoCallback() {
            @Override
            public void complete(List<BannerInfo> bannerInfos) {

                // First match wins. A banner qualifies when isBanerShowed returns true for its id
                // or its openId is "EVERY"; only that banner is shown, and the method returns
                // without trying the later prompts.
                for (BannerInfo bannerInfo : bannerInfos) {
                    if (AdService.isBanerShowed(context, bannerInfo.getBannerId())
                            || "EVERY".equals(bannerInfo.getOpenId())) {
                        // Casts the context to Activity, so a non-Activity context throws
                        // ClassCastException here.
                        FloatingWindow.showFloatingWindow(bannerInfo, (Activity) context, new FloatingWindow.OnFloatingADListener() {
                            @Override
                            public void onClick(BannerInfo bannerInfo) {
                                MedChartDataAnalyzer.trackFloatingWindowClick(bannerInfo.getActionParam(),
                                        bannerInfo.getTitle(), bannerInfo.getBannerId(), "新版病历夹浮层");
                                // CIRCLE opens the circle tab and finishes the current screen
                                // unless it already is MainTabActivity. URL opens outside the app
                                // through ACTION_VIEW. URL_INNER and any other action open the
                                // in-app web view.
                                if ("CIRCLE".equals(bannerInfo.getAction())) {
                                    MainTabActivity.goCircleTab(context, bannerInfo.getActionParam());

                                    if (!((Activity) context instanceof MainTabActivity)) {
                                        ((Activity) context).finish();
                                    }
                                } else if ("URL".equals(bannerInfo.getAction())) {
                                    Uri uri = Uri.parse(bannerInfo.getActionParam());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                } else if ("URL_INNER".equals(bannerInfo.getAction())) {
                                    MedclipsWebViewActivity.start(context, bannerInfo.getActionParam());
                                } else {
                                    MedclipsWebViewActivity.start(context, bannerInfo.getActionParam());
                                }
                            }

                            @Override
                            public void onShow(BannerInfo bannerInfo) {
                                // 打点
                                MedChartDataAnalyzer.trackFloatingWindowShow(bannerInfo.getActionParam(),
                                        bannerInfo.getTitle(), bannerInfo.getBannerId(), "新版病历夹浮层");
                            }
                        });
                        return;
                    }
                }
                // Reached only when no banner qualified; a shown push dialog ends the chain.
                if(PushUtils.showPushDialog(context)){//显示每日提醒
                    return;
                }
                // Last fallback: opens a dialog for the first notice whose board flag is false, at
                // most one, and ignores errors.
                NotificationServiceUtils.getHighPlusUnRead(context).subscribe(notices -> {
                    for (NotificationBean bean : notices) {
                        if (!NotificationSharedPreference.getNoticeBoard(context, bean.getId())) {
                            PushUtils.openNotificationDialog(context, bean);
                            break;
                        }
                    }
                }, throwable -> {
                });
            }
        });
    }
}
