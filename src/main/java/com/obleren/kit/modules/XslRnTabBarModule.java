package com.obleren.kit.modules;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets React Native pages show or hide the main tab bar and the red dot of a tab; the main screen
 * hears it as local broadcasts.
 */
public class XslRnTabBarModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XslRnTabBarModule";
    public static final String ACTION_TOGGLE_BADGE = "xsl.rn.kit.XslRnTabBarModule.toggleBadge";
    public static final String ACTION_TOGGLE_TAB_BAR = "xsl.rn.kit.XslRnTabBarModule.toggleTabBar";

    public XslRnTabBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void toggleBadge(int index, boolean show) {
        Intent intent = new Intent(ACTION_TOGGLE_BADGE);
        intent.putExtra("index", index);
        intent.putExtra("show", show);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }

    @ReactMethod
    public void toggleTabBar(boolean show) {
        Intent intent = new Intent(ACTION_TOGGLE_TAB_BAR);
        intent.putExtra("show", show);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
