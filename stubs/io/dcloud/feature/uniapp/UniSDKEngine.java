// Stand-in for uni-app's module registry (DCloud uniapp). Plain: keeps the registered module classes.
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

public class UniSDKEngine {

    private static final Map<String, Class<?>> MODULES = new HashMap<>();

    public static boolean registerModule(String name, Class<?> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(name, moduleClass);
        return true;
    }

    public static Class<?> getModule(String name) {
        return MODULES.get(name);
    }
}
