// Stand-in for omoshiroilib's recorder settings (camera + GL-filter video recorder). Plain.
package com.martin.ads.omoshiroilib.debug.removeit;

public class VideoModuleConfig {
    public static boolean isBackgroundFirst;
    public static boolean isVideoOnly;
}
