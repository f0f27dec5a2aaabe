package com.welveza.bff.utils;

import java.util.Properties;

/**
 * Holds the app's URL settings (R.raw.app) for the BFF clients; url.gateway is the BFF host.
 */
public class BFFPropertyUtil {
    private static final String KEY_BFF_URL = "url.gateway";

    private static Properties properties = new Properties();

    public static void initProperties(Properties props) {
        properties = props;
    }

    public static String getBFFUrl() {
        return properties.getProperty(KEY_BFF_URL);
    }
}
