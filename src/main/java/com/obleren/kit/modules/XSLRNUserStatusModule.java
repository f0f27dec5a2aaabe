package com.obleren.kit.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obleren.base.utils.UserCenterUtil;

/**
 * Tells React Native pages whether a user is signed in, and who.
 */
public class XSLRNUserStatusModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLRNUserStatusModule";
    private final ReactApplicationContext reactContext;

    public XSLRNUserStatusModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        promise.resolve(!TextUtils.isEmpty(UserCenterUtil.getUserToken(reactContext)));
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        WritableMap user = Arguments.createMap();
        user.putString("userId", String.valueOf(UserCenterUtil.getUserId(reactContext)));
        user.putString("token", UserCenterUtil.getUserToken(reactContext));
        promise.resolve(user);
    }
}
