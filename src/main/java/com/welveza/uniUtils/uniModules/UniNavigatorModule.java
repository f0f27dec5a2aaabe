/*
 * Native module that lets mini program JavaScript open app screens. open hands a scheme string to
 * the app's scheme dispatcher, and openWeb starts the in-app web view with a URL. Both use the
 * module instance's context and log exceptions rather than returning them to JavaScript.
 */
package com.welveza.uniUtils.uniModules;

import android.net.Uri;
import android.util.Log;

import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.views.webview.MedclipsWebViewActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class UniNavigatorModule extends UniDestroyableModule {

        /**
         * Name used when UniAppProxy registers this module; JavaScript must require the module by
         * this exact string.
         */
        public final static String UNI_NAVIGATOR_PLUGIN = "Navigator-UniPlugin-App";
        public final static String VERSION = "0.0.1";
        public final static String LOG_TAG = "Navigator.UniModule";

        private static final String MODULE_NAME = "UniNavigatorModule";


        @UniJSMethod()
        public void open(String scheme){
            try {
                // Uri.parse does no validation, so a malformed string reaches SchemeUtils
                // unchanged and any failure there ends up in the log.
                SchemeUtils.dispatch(mUniSDKInstance.getContext(),Uri.parse(scheme));
            } catch (Exception e) {
                Log.i(LOG_TAG,e.getMessage());
            }
        }

        @UniJSMethod()
        public void openWeb(String url){
            try {
                MedclipsWebViewActivity.start(mUniSDKInstance.getContext(),url);
            } catch (Exception e) {
                Log.i(LOG_TAG,e.getMessage());
            }
        }

        @Override
        public void destroy() {

        }
}
