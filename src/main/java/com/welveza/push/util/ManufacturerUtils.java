package com.welveza.push.util;

import android.os.Build;

public class ManufacturerUtils {

    /**
     * True on Huawei and Honor devices, which run EMUI.
     */
    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
