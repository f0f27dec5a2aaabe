package com.obleren.kit.modules;

import android.app.Activity;
import android.content.Context;

import com.drarorel.dossier.activity.BrowseImageActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

/**
 * Lets React Native pages show images full screen in the app's image browser.
 */
public class XslRnImageModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XslRnImageModule";

    public XslRnImageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void previewImages(ReadableArray urls, int index) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            list.add(urls.getString(i));
        }
        Activity activity = getCurrentActivity();
        Context context = activity != null ? activity : getReactApplicationContext();
        BrowseImageActivity.go(context, list, index, false);
    }
}
