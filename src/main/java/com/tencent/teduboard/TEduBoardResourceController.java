/*
 * Sets up and uses the courseware cache for the board. setConfig fills a cache config with the
 * caller's app and user ids, the app's files directory for both courseware and resources, and
 * version-specific config and resource locations, then hands it to the shared cache manager and
 * enables caching. loadResource asks the same manager to preload one courseware package and logs
 * the result.
 */
package com.tencent.teduboard;

import android.content.Context;

import com.tencent.teduboard.log.BoardLogger;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheManager;

public class TEduBoardResourceController {
    /**
     * Both asset names embed the web version, as in tiwcache_<version>.json, so the bundled files
     * must match that version.
     */
    private static final String CACHE_CONFIG_PATH = "file:///android_assets/tiwcache_" + TEduBoardController.getWebVersion() + ".json";
    private static final String CACHE_RESOURCE_PATH = "file:///android_assets/tiwresource_" + TEduBoardController.getWebVersion() + ".zip";

    /**
     * @param url 当前课件的唯一标识
     * @return 是否加载成功
     */

    public static boolean loadResource(Context context, String url) {
        boolean loadRes = TIWCacheManager.getInstance(context).preloadCourseware(url);
        BoardLogger.info("ResourceController", "loadResource", " loadRes:" + loadRes);
        return loadRes;
    }

    public static void setConfig(Context context, int sdkAppId, String userId) {
        TIWCacheConfig config = new TIWCacheConfig();
        config.userId = userId;
        config.sdkAppId = sdkAppId;
        config.courseCacheDir = context.getFilesDir().toString();
        config.resourceDir = context.getFilesDir().toString();
        config.configUrl = "https://res.board-cache.example/board/cache/" + TEduBoardController.getWebVersion() + "/tiw-cache.json";
        config.configPath = CACHE_CONFIG_PATH;
        config.resourcePath = CACHE_RESOURCE_PATH;
        TIWCacheManager.getInstance(context).setConfig(config);
        TIWCacheManager.getInstance(context).enableCache(true);
        BoardLogger.info("ResourceController", "setConfig", " sdkAppId:" + sdkAppId + " userId：" + userId);
    }
}
