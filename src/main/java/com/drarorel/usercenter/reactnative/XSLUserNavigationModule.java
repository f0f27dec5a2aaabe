package com.drarorel.usercenter.reactnative;

import android.app.Activity;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets React Native pages open the user centre's native screens.
 */
public class XSLUserNavigationModule extends ReactContextBaseJavaModule {

    public XSLUserNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "XSLUserNavigation";
    }

    @ReactMethod
    public void goToLoginActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            UserSystem.goToLoginActivity(activity);
        } else {
            UserSystem.goToLoginActivity(getReactApplicationContext());
        }
    }

    @ReactMethod
    public void goToIdentityAuthActivity(String projectId) {
        NewUserSystem.goToIdentityAuthActivity(getReactApplicationContext(), projectId, "");
    }

    @ReactMethod
    public void goToUserInfoEditActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            UserSystem.goToUserInfoEditActivity(activity);
        }
    }
}
