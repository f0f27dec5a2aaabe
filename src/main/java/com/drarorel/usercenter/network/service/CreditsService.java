package com.drarorel.usercenter.network.service;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.credits.BalanceInfo;
import com.drarorel.usercenter.models.credits.MallEntryInfo;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The credits (points) service.
 */
public interface CreditsService {

    @GET("/casefolder-credits/credits/client/mall/entry")
    Observable<NewBaseJsonResult<MallEntryInfo>> getMallEntry();

    @GET("/casefolder-credits/credits/client/balance")
    Observable<NewBaseJsonResult<BalanceInfo>> getBalanceInfo();
}
