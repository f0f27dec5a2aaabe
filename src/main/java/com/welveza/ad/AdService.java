package com.welveza.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.welveza.ad.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Ad stand-in: no ad service is part of this build, so every banner position is empty. The
 * once-only bookkeeping of banners (isBanerShowed) is real and also serves the app's own guide
 * windows.
 */
public class AdService {
    private static final String PREF_NAME = "xsl_ad_banners";

    public interface LoadBannerInfoCallback {
        void complete(List<BannerInfo> bannerInfos);
    }

    /**
     * The banners of a position (13 is the boot screen): none.
     */
    public static Observable<List<BannerInfo>> getBannerList(Context context, int position) {
        return Observable.just((List<BannerInfo>) new ArrayList<BannerInfo>());
    }

    public static void loadBanners(Context context, int position, LoadBannerInfoCallback callback) {
        callback.complete(new ArrayList<BannerInfo>());
    }

    /**
     * True the first time a banner is asked about, false after that: the banner is due to be
     * shown once.
     */
    public static boolean isBanerShowed(Context context, int bannerId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String key = "shown_" + bannerId;
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
