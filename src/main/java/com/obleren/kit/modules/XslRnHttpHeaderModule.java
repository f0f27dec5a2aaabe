package com.obleren.kit.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

/**
 * Gives React Native pages the user headers the native HTTP clients send, so their requests are
 * signed in the same way.
 */
public class XslRnHttpHeaderModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XslRnHttpHeaderModule";
    private final ReactApplicationContext reactContext;

    public XslRnHttpHeaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void getHttpHeaders(Promise promise) {
        WritableMap headers = Arguments.createMap();
        headers.putString("appVersion", PackageUtil.getAppVersion(reactContext));
        headers.putString("X-Security-Id", UserCenterUtil.getSecurityId(reactContext));
        headers.putString("X-User-Agent", UserCenterUtil.getUserAgent(reactContext));
        headers.putString("X-User-Token", UserCenterUtil.getUserToken(reactContext));
        headers.putString("X-Trace-Id", UserCenterUtil.getTraceId());
        promise.resolve(headers);
    }
}
