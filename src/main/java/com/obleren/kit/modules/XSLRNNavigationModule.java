/*
 * React Native module registered under NAME whose close() finishes the current activity and then
 * hides the soft keyboard using that activity's root view window token.
 */
package com.obleren.kit.modules;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 处理页面关闭
 */
public class XSLRNNavigationModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLRNNavigationPlugin";
    private ReactApplicationContext reactContext;

    public XSLRNNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void close() {
        // When no activity is attached, nothing is finished and the keyboard is left alone.
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().finish();

        // The keyboard is hidden after finish() has been called on the same activity.
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

}
