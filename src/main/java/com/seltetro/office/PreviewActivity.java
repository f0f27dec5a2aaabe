/*
 * Shows one document from a project's document library inside an embedded TBS file reader. start
 * launches the screen with a project id, doc id and update time. onCreate binds the views, then
 * initData checks the network and the reader engine and asks the doc library service for the
 * document's link. displayFile uses ensureFileExists to reuse a cached copy or download one, and
 * openFile gives the path to the reader once the content frame has been laid out. release tears
 * the reader down once, called from onPause while finishing or from onDestroy.
 */
package com.seltetro.office;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.DocLinkInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.xDesign.customview.TopBarView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;

public class PreviewActivity extends BaseActivity {
    private FrameLayout mFlRoot;
    /**
     * Guards release so the view removal and reader close run only once, even though onPause and
     * onDestroy can both reach it.
     */
    private boolean isDestroyed = false;
    private TopBarView titleBar;
    private String fileTitle;
    private String projectId;
    private String updateTime;
    private long docId;
    private DocLinkInfo linkInfo;
    /**
     * Set only in the getLinks success callback, and both ensureFileExists and openFile read it,
     * so they must run after that callback.
     */
    private String filePath; // 本地路径

    /**
     * The activity is started from the application context rather than the caller's, which is why
     * FLAG_ACTIVITY_NEW_TASK is set; the extra keys must match the ones initData reads.
     */
    public static void start(Context context, String projectId, long docId, String updateTime) {
        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, PreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_DOC_ID", docId);
        intent.putExtra("KEY_UPDATE_TIME", updateTime);
        applicationContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        initView();

        initData();
    }

    private void initView() {
        // The content frame hosts the reader's view, and the title bar's left area closes the
        // screen.
        mFlRoot = findViewById(com.obleren.R.id.content);
        titleBar = findViewById(com.obleren.R.id.title_bar);

        titleBar.getLeftLayout().setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    private final String TAG = "TBS_PREVIEW_ACTIVITY";

    private void initData() {
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        updateTime = getIntent().getStringExtra("KEY_UPDATE_TIME");
        // A missing doc id becomes -1 and is still sent in the request.
        docId = getIntent().getLongExtra("KEY_DOC_ID", -1);

        // Either failed check returns before any request, leaving an empty screen with no title.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        if (!checkTbsInit()) {
            ToastWrapper.warn("插件初始化失败 请退出应用重试");
            return;
        }

        //根据文档URL信息查询文档地址
        JSONObject param = new JSONObject(); //请求参数
        //项目ID
        param.put("projectId", projectId);
        //选中的文档列表
        param.put("docIds", new long[]{docId});

        // The response operator turns the reply into a list; only the first entry is used, and an
        // empty or null list leaves the screen blank with no message.
        addSubscription(HttpClient.getDocLibraryService()
                .getLinks(param)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> {
                    if (result != null && result.size() > 0) {
                        linkInfo = result.get(0);
                        fileTitle = linkInfo.getDocName();
                        titleBar.setTitle(fileTitle);
                        // The cache path includes updateTime, so a document with a new update time
                        // maps to a new path and is downloaded again instead of reusing the old
                        // copy.
                        filePath = CacheUtil.getDocFilePath(linkInfo.getClassId(), linkInfo.getDocId(), updateTime, linkInfo.getSuffix());
                        displayFile(new File(filePath));
                    }
                }, throwable -> {
                    ToastWrapper.warn("数据加载失败");
                }));
    }

    /**
     * Holds the last initEngine result; it stays -1 when the engine was already loaded.
     */
    private int initRet = -1;

    /**
     * Returns true without initializing when the engine is already loaded; a non-zero initEngine
     * result is logged and sent to tracking before returning false.
     */
    private boolean checkTbsInit() {
        // 需要手动调用initEngine方法进行初始化内核
        if (!(TbsFileInterfaceImpl.isEngineLoaded())) {
            initRet = TbsFileInterfaceImpl.initEngine(this);
            if (0 != initRet) {
                Log.i(TAG, "initEngine失败, 不要调用其他接口，ret = " + initRet);
                MedChartDataAnalyzerHelper.trackTbs(initRet, "initEngine失败");
                return false;
            }
        }

        return true;
    }

    private int openRet = -1;

    private void openFile(String filePath, String fileExt) {
        // The callback logs every reader action and closes the reader only when the action is 7000
        // with a Bundle whose typeId is 1.
        ITbsReaderCallback callback = (actionType, args, result) -> {
            Log.i(TAG, "actionType=" + actionType + "，args=" + args + "，result=" + result);
            if (7000 == actionType.intValue() && args instanceof Bundle) {
                int typeId = ((Bundle) args).getInt("typeId");
                if (1 == typeId) {
                    // 关闭文件阅读器
                    TbsFileInterfaceImpl.getInstance().closeFileReader();
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("fileExt", fileExt);
        // The reader's working files go to the app's external "temp" files directory.
        bundle.putString("tempPath", getExternalFilesDir("temp").getAbsolutePath());
        // Posting defers the open until the frame has been laid out, so getHeight returns its
        // measured size rather than 0.
        mFlRoot.post(() -> {
            try {
                bundle.putInt("set_content_view_height", mFlRoot.getHeight());
                openRet = TbsFileInterfaceImpl.getInstance().openFileReader(this, bundle, callback, mFlRoot);
                // A non-zero open result is only logged and tracked; no toast appears, unlike the
                // exception path below.
                if (0 != openRet) {
                    Log.i(TAG, "openFileReader失败, ret = " + openRet);
                    MedChartDataAnalyzerHelper.trackTbs(openRet, "openFileReader失败");
                }
            } catch (Exception e) {
                MedChartDataAnalyzerHelper.trackTbs(-1, e.getMessage());
                ToastWrapper.warn("数据加载失败，请重试");
            }
        });
    }

    /**
     * A null result means the download failed; otherwise the suffix must pass canOpenFileExt
     * before opening, and the loading dialog is dismissed on every branch.
     */
    private void displayFile(File file) {
        ProgressDialogWrapper.showLoading(this);

        ensureFileExists(file)
                .compose(RxUtils.<File>applySchedulers())
                .subscribe(result -> {
                    if (result == null || TextUtils.isEmpty(result.toString())) {
                        ToastWrapper.showText(R.string.download_fail);
                    } else {
                        if (TbsFileInterfaceImpl.canOpenFileExt(linkInfo.getSuffix())) {
                            openFile(filePath, linkInfo.getSuffix());
                        } else {
                            ToastWrapper.warn("tbs不支持打开的类型");
                        }
                    }
                    ProgressDialogWrapper.dismissLoading();
                }, throwable -> {
                    ToastWrapper.showText(R.string.download_fail);
                    ProgressDialogWrapper.dismissLoading();
                });
    }

    /**
     * Emits the existing file, or downloads the link into filePath and emits that file. It emits
     * null, not an error, when the write fails or an IOException occurs, so displayFile reports
     * those cases through its success branch; any other exception reaches onError.
     */
    private Observable<File> ensureFileExists(final File file) {
        ProgressDialogWrapper.showLoading(this);
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                if (file.exists() && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(file);
                } else {
                    String downloadUrl = linkInfo.getLink();
                    InputStream inputStream = null;

                    try {
                        inputStream = HttpServese.downloadFile(downloadUrl);
                        boolean isSuccess = FileUtils.write(inputStream, filePath);
                        if (inputStream != null && isSuccess) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(new File(filePath));
                            }
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(null);
                            }
                        }

                    } catch (IOException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    } finally {
                        // The stream is closed on every path, including a null stream or a failed
                        // write.
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                // Completion follows whichever single item was emitted above.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Clears the frame and closes the reader; later calls return at once.
     */
    private void release() {
        if (isDestroyed) {
            return;
        }
        mFlRoot.removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here while finishing closes the reader before the screen goes away, and the
        // later onDestroy call then does nothing.
        if (isFinishing()) {
            release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The reader's new size is the full display minus the title bar; for example, a 1080x1920
        // display with a 144-pixel bar gives 1080x1776.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels - titleBar.getHeight();

        TbsFileInterfaceImpl.getInstance().onSizeChanged(width, height);
    }
}
