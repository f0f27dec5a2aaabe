/*
 * Handles clicks and impressions for the floating ad on the folder screen, and reports both
 * through MedChartDataAnalyzer with the same fixed source label. A click is routed by the banner's
 * action to the circle tab, to an external viewer, or to the in-app web view. In every case the
 * presenter's view is used as the Context.
 */
package com.seltetro.patient.recordlist.folderPatient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.activity.MainTabActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

class FloatingAdListener implements FloatingWindow.OnFloatingADListener {

    final FolderPatientPresent presenter;

    FloatingAdListener(FolderPatientPresent presenter) {
        this.presenter=presenter;
    }

    @Override
    public void onClick(BannerInfo bannerInfo) {
        MedChartDataAnalyzer.trackFloatingWindowClick(bannerInfo.getActionParam(), bannerInfo.getTitle(), bannerInfo.getBannerId(), "新版病历夹浮层");
        // CIRCLE opens the circle tab with the action parameter, then finishes the folder screen.
        if ("CIRCLE".equals(bannerInfo.getAction())) {
            MainTabActivity.goCircleTab((Context) presenter.viewer, bannerInfo.getActionParam());
            presenter.viewer.viewfinish();
        } else if ("URL".equals(bannerInfo.getAction())) {
            // Parsing and starting the activity are wrapped, so a bad link or no matching handler
            // activity only logs a stack trace.
            try {
                Uri uri = Uri.parse(bannerInfo.getActionParam());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ((Context) presenter.viewer).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("URL_INNER".equals(bannerInfo.getAction())) {
            MedclipsWebViewActivity.start((Context) presenter.viewer, bannerInfo.getActionParam());
        } else {
            MedclipsWebViewActivity.start((Context) presenter.viewer, bannerInfo.getActionParam());
        }
    }

    @Override
    public void onShow(BannerInfo bannerInfos) {
        MedChartDataAnalyzer.trackFloatingWindowShow(bannerInfos.getActionParam(), bannerInfos.getTitle(), bannerInfos.getBannerId(), "新版病历夹浮层");
    }
}
