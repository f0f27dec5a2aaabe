package com.tencent.tiw.cache;

/**
 * 缓存回调
 */

public interface TIWCacheListener {
    /**
     * 缓存资源下载完成回调
     *
     * @param code 状态码
     */
    void onTIWCacheUpdateResourceCompleted(int code);

    /**
     * 缓存课件下载完成回调
     * @param courseware  课件Zip包名，或者包的URL
     * @param code  状态码
     * @param msg   状态信息
     *
     */
    void onTIWCacheCoursewareDownloaded(String courseware, int code, String msg);
}
