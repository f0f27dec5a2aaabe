/*
 * React Native module that opens a URL from JavaScript in a native web view activity, picking the
 * activity from an optional integer "business" key in the map. Codes 1001 and 1002 open
 * MedclipsWebViewActivity; any other code, or no key, opens CommonWebViewActivity. The promise
 * resolves once the activity is started, not when the page loads.
 */
package com.seltetro.rn.modules;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.seltetro.views.webview.CommonWebViewActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;

public class XSLWebViewRCTModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLWebViewRCTModule";

    private ReactApplicationContext reactContext;

    public XSLWebViewRCTModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void open(ReadableMap map, Promise promise) {

        // A missing "business" key leaves 0, which falls to the default branch; for example {url,
        // business: 1002} opens MedclipsWebViewActivity and {url} opens CommonWebViewActivity.
        int business = 0;
        if(map.hasKey("business")) {
            business = map.getInt("business");
        }

        switch (business) {
            case 1001:
                Intent intent = new Intent(reactContext, MedclipsWebViewActivity.class);
                intent.putExtra("url", map.getString("url"));
                // reactContext is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
                // start an activity from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                break;
            case 1002:
                intent = new Intent(reactContext, MedclipsWebViewActivity.class);
                intent.putExtra("url", map.getString("url"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                break;
            default:
                intent = new Intent(reactContext, CommonWebViewActivity.class);
                intent.putExtra("url", map.getString("url"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                break;
        }
        // The null check lets callers that pass no promise still open the page.
        if (promise != null) promise.resolve(null);
    }
}
