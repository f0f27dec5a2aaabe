package com.welveza.minions.wrapper;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares React Native for the next React screen: records the packages (native modules and
 * views) that screen's bundle needs; the screen starts React Native's native code loader once.
 */
public class XslReactNativeInitializer {

    private static final String TAG = "XslReactNativeInit";
    private static final List<ReactPackage> PACKAGES = new ArrayList<>();
    private static boolean soLoaderReady;

    /**
     * @param reset    true: the packages replace those registered before; false: they are added,
     *                 skipping a package class that is already there
     * @param packages the packages of the screen about to open
     */
    public static synchronized void init(boolean reset, List<ReactPackage> packages) {
        if (reset) {
            PACKAGES.clear();
        }
        for (ReactPackage reactPackage : packages) {
            if (!containsClass(PACKAGES, reactPackage.getClass())) {
                PACKAGES.add(reactPackage);
            }
        }
    }

    /** The packages registered for the next React screen. */
    public static synchronized List<ReactPackage> getPackages() {
        return new ArrayList<>(PACKAGES);
    }

    static synchronized void initSoLoader(Context context) {
        if (!soLoaderReady) {
            try {
                SoLoader.init(context.getApplicationContext(), false);
                soLoaderReady = true;
            } catch (Throwable e) {
                Log.e(TAG, "SoLoader.init", e);
            }
        }
    }

    static boolean containsClass(List<ReactPackage> packages, Class<?> type) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}
