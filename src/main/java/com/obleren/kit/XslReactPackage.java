package com.obleren.kit;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obleren.kit.modules.XSLRNNavigationModule;
import com.obleren.kit.modules.XSLRNUserStatusModule;
import com.obleren.kit.modules.XslRnAnalyticsModule;
import com.obleren.kit.modules.XslRnEventModule;
import com.obleren.kit.modules.XslRnHttpHeaderModule;
import com.obleren.kit.modules.XslRnImageModule;
import com.obleren.kit.modules.XslRnTabBarModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The kit's native modules for React Native pages: navigation, user status, HTTP headers, images,
 * tab bar, analytics and events.
 */
public class XslReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new XSLRNNavigationModule(reactContext));
        modules.add(new XSLRNUserStatusModule(reactContext));
        modules.add(new XslRnHttpHeaderModule(reactContext));
        modules.add(new XslRnImageModule(reactContext));
        modules.add(new XslRnTabBarModule(reactContext));
        modules.add(new XslRnAnalyticsModule(reactContext));
        modules.add(new XslRnEventModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
