package com.seltetro.rn.modules;

import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Hands the app's environment to the React Native pages: every host setting of the R.raw.app
 * properties, under its own key, as constants of the "XSLRNEnvNative" module.
 */
public class XSLRNEnvNative extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLRNEnvNative";

    public XSLRNEnvNative(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Properties properties = MedclipsPropertyUtil.getInstance().getProperties();
        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                constants.put(key, properties.getProperty(key));
            }
        }
        return constants;
    }
}
