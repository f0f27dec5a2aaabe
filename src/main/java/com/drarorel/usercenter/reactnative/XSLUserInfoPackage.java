package com.drarorel.usercenter.reactnative;

import com.drarorel.usercenter.UserSystem;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives React Native pages the signed-in user (XSLUserInfo.getUserInfo).
 */
public class XSLUserInfoPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UserInfoModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    static class UserInfoModule extends ReactContextBaseJavaModule {

        UserInfoModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "XSLUserInfo";
        }

        @ReactMethod
        public void getUserInfo(Promise promise) {
            ReactApplicationContext context = getReactApplicationContext();
            WritableMap map = Arguments.createMap();
            map.putString("id", String.valueOf(UserSystem.getUserId(context)));
            map.putString("name", UserSystem.getFullName(context));
            map.putString("tel", UserSystem.getUserMobile(context));
            map.putString("token", UserSystem.getUserToken(context));
            promise.resolve(map);
        }
    }
}
