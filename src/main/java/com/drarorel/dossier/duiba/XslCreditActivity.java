package com.drarorel.dossier.duiba;

import android.content.Context;
import android.net.Uri;

import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.util.AppUrls;

/**
 * The credits mall opened after an invitation code was checked: the page gets the code and the
 * credits it gave, so it can show the result.
 */
public class XslCreditActivity extends XSLCreditActivity {

    public static void go(Context context, String inviteCode, int giftedScore) {
        String url = Uri.parse(AppUrls.XSL_CREDITS_URL).buildUpon()
                .appendQueryParameter("inviteCode", inviteCode == null ? "" : inviteCode)
                .appendQueryParameter("giftedScore", String.valueOf(giftedScore))
                .build().toString();
        go(context, XslCreditActivity.class, url);
    }
}
