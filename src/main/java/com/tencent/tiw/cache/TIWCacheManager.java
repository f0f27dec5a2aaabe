package com.tencent.tiw.cache;

import android.content.Context;

/**
 * Singleton that forwards every call to the TIWCacheManagerImpl singleton.
 */
public class TIWCacheManager {

    private static TIWCacheManager instance = null;
    private Context context;

    /**
     * The application context of the first call's context is kept. Contexts passed in later calls
     * are ignored until destroyInstance.
     */
    public static TIWCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TIWCacheManager.class) {
                if (instance == null) {
                    instance = new TIWCacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public TIWCacheManager(Context context) {
        this.context = context;
        // Building this object also creates the implementation singleton.
        TIWCacheManagerImpl.getInstance(context);
    }

    /**
     * Clears both singletons, so the next getInstance builds new ones with the context it is
     * given.
     */
    public void destroyInstance() {
        instance = null;
        TIWCacheManagerImpl.destroyInstance();
    }

    /**
     * 根据课件包的url返回资源路径
     *
     * @param courseware 课件包的url
     * @return 资源包路径 (例如/data/data/com.web.demo/cache/xxx.zip/index.html)
     */
    public String getResourcePath(String courseware) {
        return TIWCacheManagerImpl.getInstance(context).getResourcePath(courseware);
    }

    /**
     * 缓存总开关
     *
     * @param enabled true-启动，false-停止
     */
    public void enableCache(boolean enabled) {
        TIWCacheManagerImpl.getInstance(context).enableCache(enabled);
    }

    /**
     * 缓存回调
     *
     * @param listener {@link TIWCacheListener }
     */
    public void setListener(TIWCacheListener listener) {
        TIWCacheManagerImpl.getInstance(context).setListener(listener);
    }

    /**
     * 设置配置参数
     *
     * @param config {@link TIWCacheConfig}
     */
    public void setConfig(TIWCacheConfig config) {
        TIWCacheManagerImpl.getInstance(context).setConfig(config);
    }

    public void refreshServerConfig() {
        TIWCacheManagerImpl.getInstance(context).refreshServerConfig();
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本号
     */

    public static String getVersion() {
        return TIWCacheManagerImpl.getVersion();
    }

    /**
     * 打开日志弹窗
     * @param open true-打开, false-关闭
     */
    public void enableConsole(boolean open) {
        TIWCacheManagerImpl.getInstance(context).enableConsole(open);
    }

    /**
     * 日志统计 - 开始
     * @param actionName  当前动作的名称
     */
    public void logStart(String actionName) {
        TIWCacheManagerImpl.getInstance(context).logStart(actionName);
    }

    /**
     * 日志统计 - 结束
     * @param name          配合logStart使用, 无特殊需要的情况下与actionName一致
     * @param module        功能模块名称
     * @param actionName    操作的名称
     * @param actionParam   操作的输入参数,如果有json格式，需要做可见字符串转换
     * @param actionExt     操作的输出类型，如果有json格式，需要做可见字符串转换
     * @param errorCode     错误码
     * @param errorDesc     错误说明
     */
    public void logEnded(String name, String module, String actionName, String actionParam, String actionExt, int errorCode, String errorDesc) {
        TIWCacheManagerImpl.getInstance(context).logEnded(name, module, actionName, actionParam, actionExt, errorCode, errorDesc);
    }

    /**
     * 预加载课件
     *
     * @param courseware  课件包的URL
     * @return 是否预加载成功
     */
    public boolean preloadCourseware(String courseware) {
        if (courseware == null || courseware.length() <= 0 || courseware.toLowerCase().indexOf(".zip") == -1) {
            return false;
        }
        return TIWCacheManagerImpl.getInstance(context).preloadCourseware(courseware);
    }
}
