/*
 * Runs the in-app upgrade flow. showUpgradeAlert shows a single UpgradeDialog. Its upgrade button
 * starts an HTTP download of the APK, and simpleCallbackListener feeds progress, errors and the
 * saved file back to the dialog. A finished download hands the file to install, which starts the
 * system package installer. The dialog, the application context, the downloaded path and the
 * progress/count pair are shared static state. That state lets a dialog rebuilt later resume
 * showing an unfinished download.
 */
package com.welveza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.itgowo.httpclient.httpclient.DownloadFile;
import com.itgowo.httpclient.httpclient.HttpClient;
import com.itgowo.httpclient.httpclient.HttpResponse;
import com.itgowo.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgrade;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.UpgradeDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpgradeUtils {
    public final static String TASKMAN_PLATFORM = "android";

    /**
     * The upgrade info from the latest showUpgradeAlert call.
     */
    public static AppUpgrade mUpgradeInfo;
    /**
     * Application context, used for toasts and for the external cache directory that downloads are
     * saved into.
     */
    private static Context mContext;
    private static UpgradeDialog upgradeDialog;
    /**
     * Weak reference to the context the current dialog was built with; showUpgradeAlert compares
     * it with the new context.
     */
    private static WeakReference<Context> dialogContext;

    private static String filePath;
    /**
     * -1/-1 means no download is in progress. Otherwise these hold the last progress and count
     * reported by the download, and the dialog is shown with them.
     */
    public static int progress = -1;
    public static int count = -1;


    private static onSimpleCallbackListener simpleCallbackListener = new onSimpleCallbackListener() {
        @Override
        public void onError(HttpResponse response, Exception e) {
            e.printStackTrace();
            // Dialog and toast work is posted through TaskMan's handler rather than done inside
            // this callback. The error resets the stored progress, so the next dialog shows no
            // download.
            TaskMan.getHandler().post(() -> {
                setDownloadProcess(-1, -1);
                if (upgradeDialog != null) {
                    upgradeDialog.setError();
                }
                XToast.makeText(mContext, e.getMessage()).show();
            });
        }

        @Override
        public void onSuccess(HttpResponse httpResponse, DownloadFile downloadFile) throws Exception {
            // The APK is saved under the external cache directory, and its path is kept so the
            // dialog's complete button can install it again.
            downloadFile.saveToFile(mContext.getExternalCacheDir().getAbsolutePath());
            filePath = downloadFile.getFile().getAbsolutePath();
            TaskMan.getHandler().post(() -> {

                if (upgradeDialog != null) {
                    upgradeDialog.setProgress(100);
                }
            });
            // A separate post resets progress and then installs; exceptions from install are
            // dropped.
            TaskMan.getHandler().post(() -> {
                        try {
                            setDownloadProcess(-1, -1);//结束进度
                            install(downloadFile.getFile().getAbsolutePath());
                        } catch (Exception e) {
                        }
                    }

            );
        }

        @Override
        public void onProcess(File file, final int count, final int progress) throws Exception {
            TaskMan.getHandler().post(() -> {
                // Progress is recorded only while a dialog exists. When progress equals a positive
                // count, e.g. 100 of 100, the state resets to -1 as finished.
                if (upgradeDialog != null) {
                    setDownloadProcess(progress, count);
                    upgradeDialog.setProgress(progress, count);
                    if (progress > 0 && progress == count) {
                        setDownloadProcess(-1, -1);//结束进度
                    }
                }
            });
        }


    };

    public static UpgradeDialog getUpgradeDialog() {
        return upgradeDialog;
    }

    /**
     * 升级弹窗
     */
    public static void showUpgradeAlert(Context context, AppUpgrade upgradeInfo) {
        mContext = context.getApplicationContext();
        mUpgradeInfo = upgradeInfo;

        // The dialog is reused only for the same context. Example: shown from activity A and then
        // called with B, or after A was collected, A's dialog is destroyed and a new one is built
        // for B.
        if (upgradeDialog != null && (dialogContext == null || dialogContext.get() != context)) {
            destroyDialog();
        }
        if (upgradeDialog == null) {
            dialogContext = new WeakReference<>(context);
            upgradeDialog = new UpgradeDialog(context, upgradeInfo.getTitle(), upgradeInfo.getVersion(), upgradeInfo.getMsg(), upgradeInfo.isForce(), new UpgradeDialog.UpgradeDialogCallback() {
                @Override
                public void upgrade() {
                    // Starts the GET download; progress and results arrive at
                    // simpleCallbackListener.
                    HttpClient.RequestGetFile(upgradeInfo.getUrl(), null, simpleCallbackListener);
                }

                @Override
                public void nextTime() {
                    destroyDialog();
                }

                @Override
                public void close() {
                    destroyDialog();
                }

                @Override
                public void complete() {
                    // Installs the path from the last successful download; before any success the
                    // path is empty and install returns.
                    install(filePath);
                }
            });
        }

        // Shows the dialog in the stored download state, so a dialog rebuilt mid-download picks up
        // the current progress.
        upgradeDialog.showByProcess(progress, count);
    }


    public static void install(String filePath) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File apkFile = new File(filePath);
        // 通过Intent安装apk文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application instance, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 判读版本是否在7.0以上
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(TaskMan.getApp(),
                    TaskMan.getApp().getPackageName() + ".fileprovider", apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below Android 7 a plain file Uri is handed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        XSLApplicationLike.getInstance().startActivity(intent);
    }

    private static void setDownloadProcess(int progress, int count) {
        UpgradeUtils.progress = progress;
        UpgradeUtils.count = count;
    }


    /**
     * Destroys the dialog and clears the field, so the next showUpgradeAlert builds a fresh one; a
     * second call does nothing.
     */
    public static void destroyDialog() {
        if (upgradeDialog != null) {
            upgradeDialog.onDestroy();
            upgradeDialog = null;
        }
    }
}
