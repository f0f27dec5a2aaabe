package com.welveza.minions.wrapper;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares React Native for the next React screen: loads React Native's native code loader once
 * and records the packages (native modules and views) that screen's bundle needs.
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
        if (!soLoaderReady) {
            try {
                SoLoader.init(XSLApplicationLike.getInstance(), false);
                soLoaderReady = true;
            } catch (Throwable e) {
                Log.e(TAG, "SoLoader.init", e);
            }
        }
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

    static boolean containsClass(List<ReactPackage> packages, Class<?> type) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}
