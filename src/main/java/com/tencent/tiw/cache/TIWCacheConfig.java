/*
 * Holds the cache settings as plain public fields with empty or zero defaults; description renders
 * them on one line for logging.
 */
package com.tencent.tiw.cache;

public class TIWCacheConfig {
    /// sdkAppId
    public int sdkAppId = 0;
    /// 单位ID
    public int schoolId = 0;
    /// userId
    public String userId = "";
    /// 缓存目录
    public String resourceDir = "";
    /// 缓存配置URL
    public String configUrl = "";
    /// 缓存资源包路径
    public String resourcePath = "";
    /// 本地默认配置文件路径
    public String configPath = "";
    /// 课件存放目录
    public String courseCacheDir = "";

    public String description() {
        // courseCacheDir is left out of this text.
        return String.format("sdkAppId=%d, schoolId=%d, userId=%s, resourceDir=%s, configUrl=%s, resourcePath=%s, configPath=%s",
                sdkAppId, schoolId, userId, resourceDir, configUrl, resourcePath, configPath);
    }
}
