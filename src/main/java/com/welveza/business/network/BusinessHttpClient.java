/*
 * Lazily creates one shared `BusinessService` from the business base URL and hands the same
 * instance to every later caller.
 */
package com.welveza.business.network;

import android.content.Context;

import com.welveza.business.network.service.BusinessService;
import com.obleren.base.utils.PropertyUtils;

public class BusinessHttpClient {
    /**
     * `volatile` makes a service stored by one thread visible to another as a fully built object
     * when the unlocked null check reads it.
     */
    private static volatile BusinessService businessService;

    public static BusinessService getBusinessService(Context context) {
        if (businessService == null) {
            synchronized (BusinessHttpClient.class) {
                // The null check is repeated inside the lock so two threads that both saw null
                // build only one service; the first caller's context is the one the service keeps.
                if (businessService == null) {
                    businessService = ServiceGenerator.createRxService(context,
                            BusinessService.class,
                            PropertyUtils.getBusinessUrl());
                }
            }
        }
        return businessService;
    }

}
