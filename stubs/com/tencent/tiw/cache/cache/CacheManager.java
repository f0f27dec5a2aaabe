// Stand-in for the engine of Tencent's TIW courseware cache (downloads and serves whiteboard courseware
// offline). Plain: nothing is downloaded, preloading reports failure and no resource is cached, so the
// whiteboard loads its pages from the network.
package com.tencent.tiw.cache.cache;

import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheListener;

import java.io.File;

public class CacheManager {

    private TIWCacheListener listener;
    private TIWCacheConfig config = new TIWCacheConfig();
    private boolean enabled;

    public void setListener(TIWCacheListener listener) {
        this.listener = listener;
    }

    public void setConfig(TIWCacheConfig config) {
        this.config = config;
    }

    public String getLogDir() {
        return config.resourceDir == null || config.resourceDir.isEmpty() ? "" : config.resourceDir + File.separator + "log";
    }

    public boolean preloadCourseware(String courseware, String extra) {
        return false;
    }

    public void refreshServerConfig() {
    }

    public String getResourcePath(String courseware) {
        return null;
    }

    public void enableCache(boolean enabled) {
        this.enabled = enabled;
    }
}
