/*
 * Maps revenue-host URI paths one-to-one onto NewUserSystem navigation calls: bank card binding,
 * wallet info, revenue detail, coin page and detail, ID card upload or certification view, and
 * balance detail. Only the ID card and balance detail paths read query parameters. Unmatched paths
 * do nothing.
 */
package com.seltetro.cooperation.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.drarorel.usercenter.NewUserSystem;
import com.obleren.xDesign.scheme.SchemeAction;

public class RevenueSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "revenue";
    public static final String URI_PATH_BANK_CARD = "/bankCard";
    public static final String URI_PATH_WALLETINFO = "/walletInfo";
    public static final String URI_PATH_DETAIL = "/detail";
    public static final String URI_PATH_XSLCOINPAGE = "/xslcoinPage";
    public static final String URI_PATH_XSLCOINDETAIL = "/xslcoinDetail";
    public static final String URI_PATH_BALANCE_DETAIL = "/balanceDetail";
    public static final String URI_PATH_UPLOAD_ID_CARD_VIEW = "/idCard";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_BANK_CARD.equals(path)) {
            NewUserSystem.goToRevenueBindBankCard(context);
        } else if (URI_PATH_WALLETINFO.equals(path)) {
            NewUserSystem.goToRevenue(context);
        } else if (URI_PATH_DETAIL.equals(path)) {
            NewUserSystem.goToRevenueDetail(context);
        }else if (URI_PATH_XSLCOINPAGE.equals(path)) {
            NewUserSystem.goToXslcoinPage(context);
        }else if (URI_PATH_XSLCOINDETAIL.equals(path)) {
            NewUserSystem.goToXslcoinDetail(context);
        }else if (URI_PATH_UPLOAD_ID_CARD_VIEW.equals(path)) {
            // getBooleanQueryParameter returns false when the parameter is absent or is "false" or
            // "0" in any letter case, and returns true for any other value. So isCertInfoPage=1
            // opens the certification view.
            boolean isCertInfoPage = uri.getBooleanQueryParameter("isCertInfoPage", false);
            if (isCertInfoPage){
                NewUserSystem.goToCertificationCardView(context);
            }else {
                NewUserSystem.goToRevenueIdCard(context);
            }
        } else if (URI_PATH_BALANCE_DETAIL.equals(path)) {
            // orderNo is forwarded as read; a missing parameter arrives as null.
            String orderNo = uri.getQueryParameter("orderNo");
            NewUserSystem.goToRevenueBalanceDetail(context, orderNo);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
