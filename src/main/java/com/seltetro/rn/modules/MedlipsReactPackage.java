/*
 * Registers the app's native bridge modules and its one view manager with React Native.
 * createNativeModules returns a fresh list of thirteen modules, each built with the given
 * application context. createViewManagers returns a VoiceRecordManager, which backs the
 * XSLRNAudioRecordView component. JavaScript reaches each module by the value its getName returns,
 * and each call of these methods creates new instances.
 */
package com.seltetro.rn.modules;

import com.drarorel.usercenter.reactnative.XSLUserNavigationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.seltetro.rn.component.manager.VoiceRecordManager;
import com.obleren.kit.modules.XSLRNUserStatusModule;
import com.obleren.kit.modules.XslRnAnalyticsModule;
import com.obleren.kit.modules.XslRnEventModule;
import com.obleren.kit.modules.XslRnHttpHeaderModule;
import com.obleren.kit.modules.XslRnImageModule;
import com.obleren.kit.modules.XslRnTabBarModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Medlibs ReactNative 相关数据
 */

public class MedlipsReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list order is the order of registration; every module shares the same
        // ReactApplicationContext passed in here.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new XslRnImageModule(reactContext));
        modules.add(new XSLRNUserStatusModule(reactContext));
        modules.add(new XslRnHttpHeaderModule(reactContext));
        modules.add(new XslRnTabBarModule(reactContext));
        modules.add(new XslRnAnalyticsModule(reactContext));
        modules.add(new XslRnEventModule(reactContext));
        modules.add(new XSLWebViewRCTModule(reactContext));
        modules.add(new XSLShareModule(reactContext));
        modules.add(new XSLRNVideoModule(reactContext));
        modules.add(new XSLAudioPlayModule(reactContext));
        modules.add(new XSLBasicRCTModule(reactContext));
        modules.add(new XSLUserNavigationModule(reactContext));
        modules.add(new XSLRNEnvNative(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> view = new ArrayList<>();
        // The manager's REACT_CLASS is the component name JS uses to render the voice recorder.
        view.add(new VoiceRecordManager());
        return view;
    }
}
