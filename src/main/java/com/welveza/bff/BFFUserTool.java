package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.user.UserAuthInfo;
import com.welveza.bff.network.BFFHttpClient;

import rx.Observable;

public class BFFUserTool {

    /**
     * The signed-in user's certification state. Results arrive on the main thread.
     */
    public static Observable<UserAuthInfo> getUserAuthInfo(Context context) {
        return BFFHttpClient.request(BFFHttpClient.getUserService(context).getUserAuthInfo());
    }
}
