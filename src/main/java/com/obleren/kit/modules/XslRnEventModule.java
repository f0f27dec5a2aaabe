package com.obleren.kit.modules;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends native events to the JS side of the running React Native page. Events sent while no
 * React Native page runs are dropped.
 */
public class XslRnEventModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XslRnEventModule";
    private static ReactApplicationContext sReactContext;

    public XslRnEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sReactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Emits event with data through RCTDeviceEventEmitter; JS listens with DeviceEventEmitter.
     */
    public static void sendEventToJS(Context context, String event, String data) {
        ReactApplicationContext reactContext = sReactContext;
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, data);
    }
}
