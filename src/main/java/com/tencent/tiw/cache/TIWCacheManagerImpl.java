/*
 * Does the cache work behind the public manager: one shared instance owns a cache engine and a
 * logger, and most methods forward to one of them. setConfig copies the bundled config and
 * resource files from the app assets into the files directory, rewrites the config's paths to
 * those copies, configures the engine, and then points the logger at the engine's log directory.
 * Each logged step is bracketed by logStart and logEnded under the same action name.
 */
package com.tencent.tiw.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.tencent.tiw.cache.cache.CacheManager;
import com.tencent.tiw.cache.util.Util;
import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TIWCacheManagerImpl {

    private static TIWCacheManagerImpl instance = null;
    private Context context;
    private TIWLogger logger = null;
    private CacheManager cache = null;

    /**
     * Created once under double-checked locking; later contexts are ignored until destroyInstance
     * clears the field.
     */
    public static TIWCacheManagerImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (TIWCacheManagerImpl.class) {
                if (instance == null) {
                    instance = new TIWCacheManagerImpl(context);
                }
            }
        }
        return instance;
    }

    public TIWCacheManagerImpl(Context context) {
        logger = new TIWLogger(context);
        cache = new CacheManager();
        this.context = context.getApplicationContext();
        Util.init(this.context);
        configBugly();
    }

    /**
     * 缓存回调
     *
     * @param listener {@link TIWCacheListener }
     */
    public void setListener(TIWCacheListener listener) {
        cache.setListener(listener);
    }

    public void setConfig(TIWCacheConfig config) {
        logStart(TIWLoggerAction.SetConfig);

        // Assets are copied only when both paths are set; otherwise the paths reach the engine
        // unchanged. The caller's config object itself is modified.
        if (config.configPath.length() != 0  && config.resourcePath.length() != 0) {
            String baseDir = context.getFilesDir().toString();

            String configPath = copyAssetToDevice(config.configPath, baseDir);
            String resourcePath = copyAssetToDevice(config.resourcePath, baseDir);

            config.configPath = configPath;
            config.resourcePath = resourcePath;
        }

        cache.setConfig(config);

        TIWLoggerConfig loggerConfig = new TIWLoggerConfig();
        loggerConfig.nativeSdkVersion = getVersion();
        loggerConfig.fileDir = cache.getLogDir();
        loggerConfig.sdkAppId = config.sdkAppId;
        loggerConfig.enterId = config.schoolId;
        loggerConfig.userId = config.userId;
        loggerConfig.business = TIWLoggerAction.Business;

        logger.setConfig(loggerConfig);

        // Logged after the paths are rewritten, so the record shows the device copies.
        logEnded(TIWLoggerAction.SetConfig, TIWLoggerAction.Module, TIWLoggerAction.SetConfig, config.description(), "", 0, "");
    }

    /**
     * 预加载课件
     *
     * @param courseware  课件包的URL
     * @return 是否预加载成功
     */
    public boolean preloadCourseware(String courseware) {
        return cache.preloadCourseware(courseware, "");
    }

    public void refreshServerConfig() {
        cache.refreshServerConfig();
    }

    /**
     * 根据课件包的url返回资源路径
     *
     * @param courseWare 课件包的url
     * @return 资源包路径 (例如/data/data/com.web.demo/cache/xxx.zip/index.html)
     */
    public String getResourcePath(String courseWare) {
        return cache.getResourcePath(courseWare);
    }

    public static void destroyInstance() {
        instance = null;
    }


    /**
     * 缓存总开关
     *
     * @param enabled true-启动，false-停止
     */
    public void enableCache(boolean enabled) {
        cache.enableCache(enabled);
    }

    public void logStart(String actionName) {
        logger.logStart(actionName);
    }

    public void logEnded(String name, String module, String actionName, String actionParam, String actionExt, int errorCode, String errorDesc) {
        TIWLogParam param = new TIWLogParam();
        param.module = module;
        param.actionName = actionName;
        param.actionParam = actionParam;
        param.actionExt = actionExt;
        param.errorCode = errorCode;
        param.errorDesc = errorDesc;

        // Checked in order: any nonzero code gives level 4; otherwise the proxy-network,
        // resource-path and web-response actions give 1, and all others 2. A CopyAsset ending with
        // code -1 logs at 4, with code 0 at 2.
        if (param.errorCode != 0) {
            param.level = 4;
        } else if (actionName.equals(TIWLoggerAction.ProxyNet) || actionName.equals("GetResourcePath") || actionName.equals("getWebResourceResponse")) {
            param.level = 1;
        } else {
            param.level = 2;
        }

        logger.logEnded(name, param);
    }

    public void enableConsole(boolean open) {
        logger.enableConsole(open);
    }

    private String copyAssetToDevice(String asset, String baseDir) {

        logStart(TIWLoggerAction.CopyAsset);

        // 目标文件准备完成前出错时记为 true
        boolean exist = true;
        int code = 0;
        String msg = "";

        String name = "";
        String desc = "";

        // Only the part after the last separator is used: for a path ending in /conf.json, the
        // asset opened is conf.json at the assets root, and the copy goes to baseDir/conf.json.
        String fileName = asset.substring(asset.lastIndexOf(File.separator) + 1);
        String destPath = baseDir + File.separator + fileName;

        try {
            File mFile = new File(destPath);

            // 删除旧文件
            if (mFile.exists()) {
                // Any earlier copy is removed so each call writes a fresh file.
                mFile.delete();
            }
            // exist stays true only when an exception occurs before this point.
            exist = false;

            InputStream myInput;

            AssetManager assetManager = context.getAssets();
            myInput = assetManager.open(fileName);
            try {
                OutputStream myOutput = new FileOutputStream(mFile);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1; the nested finally blocks
                    // close both streams even if a write fails.
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }

                    myOutput.flush();
                } finally {
                    myOutput.close();
                }
            } finally {
                myInput.close();
            }

            exist = false;
            code = 0;
            msg = "";
        } catch (Exception e) {
            code = -1;
            msg = e.getMessage();
        } finally {
            name = exist ? "true" : "false";
            desc = String.format("exist=%s, asset=%s, path=%s", name, asset, destPath);

            name = TIWLoggerAction.CopyAsset;
            logEnded(name, TIWLoggerAction.Module, TIWLoggerAction.CopyAsset, desc, "", code, msg);

            // Returning from finally discards any exception, so destPath comes back even when the
            // copy failed; the failure shows only as code -1 in the log.
            return destPath;
        }
    }

    private void configBugly() {
        // Stores the SDK version in a private preferences file under an app-id key; apply writes
        // it asynchronously.
        SharedPreferences buglySharedPreferences = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = buglySharedPreferences.edit();
        editor.putString("BUGLY_APP_ID", TIWCacheManagerImpl.getVersion());
        editor.apply();
    }

    public static String getVersion() {
        return "1.0.0.79";
    }
}
