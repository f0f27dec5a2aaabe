/*
 * Shows one document from a project's document library. The intent carries a project id, a
 * document id and an update time, and initData asks the doc-library service for that document's
 * link info. When the first returned entry arrives, showView fills in the title, works out a local
 * cache path and tells DisplayFileView to show itself. The view's file-path callback then calls
 * displayFile, which reuses the cached file or downloads it from the link before handing it to the
 * view. The back key, the back button and onDestroy each stop the display view's current display.
 */
package com.seltetro.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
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
import com.seltetro.office.views.DisplayFileView;
import com.seltetro.patient.model.DocLinkInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;

/**
 * 展示文件
 *
 */
public class FileDisplayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The display view comes from the dossier R while the other three views use com.obleren.R. The
     * generated binding uses the same split, so the two must be changed together.
     */
    @BindView(com.drarorel.dossier.R.id.display_file_view)
    DisplayFileView displayFileView;
    @BindView(R.id.back_title_back)
    LinearLayout back;
    @BindView(R.id.back_title_title)
    TextView fileTitleText;
    @BindView(R.id.back_title_right_img)
    ImageView delete;

    /**
     * Set from the first element of the getLinks response; showView and the download both read it.
     */
    private DocLinkInfo linkInfo;
    private String projectId;
    private long docId;
    /**
     * Local cache path built in showView; it is read when the display view's callback fires and is
     * also the download target.
     */
    private String filePath;
    private String fileTitle;
    private String updateTime;

    /**
     * The three extra keys must match the ones initData reads; docId goes in as a long, so it is
     * read back with getLongExtra.
     */
    public static void show(Context context,String projectId, long docId, String updateTime){
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("KEY_PROJECT_ID",projectId);
        intent.putExtra("KEY_DOC_ID",docId);
        intent.putExtra("KEY_UPDATE_TIME",updateTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarorel.dossier.R.layout.activity_office_file_display);
        // initView runs first so that all listeners are attached before initData starts the
        // request whose result drives showView.
        initView();
        initData();
    }

    private void initView(){
        // filePath is read when the callback runs, not when it is registered, so it sees the path
        // that showView set.
        displayFileView.setOnGetFilePathListener(message ->
                displayFile(new File(filePath)));
        back.setOnClickListener(this);
        // The right-hand image is hidden, yet it is still styled and given this activity as
        // listener; onClick does nothing for it beyond tracking.
        delete.setVisibility(View.GONE);
        delete.setImageResource(com.drarorel.dossier.R.drawable.icon_case_delete);
        delete.setPadding(0,0,30,0);
        delete.setOnClickListener(this);
    }

    private void initData(){
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        updateTime = getIntent().getStringExtra("KEY_UPDATE_TIME");
        // A missing extra gives -1, and that value is still sent in the request.
        docId = getIntent().getLongExtra("KEY_DOC_ID",-1L);
        // Without a network the request is skipped entirely, so the title stays empty and nothing
        // is displayed.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }
        JSONObject params = new JSONObject();
        params.put("projectId", projectId);
        // docIds is an array holding just this one id, e.g. {"projectId":"p1","docIds":[42]}.
        params.put("docIds", new long[]{docId});
        addSubscription(HttpClient.getDocLibraryService().getLinks(params)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(docLinkInfoList -> {
                    // A null or empty list is ignored without any message; only the first entry is
                    // used, even if the service returns more.
                    if(docLinkInfoList!=null&&docLinkInfoList.size()>0){
                        linkInfo = docLinkInfoList.get(0);
                        showView();
                    }
                }, e -> {
                   ToastWrapper.warn("数据加载失败");
                })
        );
    }

    private void showView(){
        fileTitle = linkInfo.getDocName();
        // The path is derived from the link's class id, doc id and suffix, together with the
        // updateTime from the intent.
        filePath = CacheUtil.getDocFilePath(linkInfo.getClassId(), linkInfo.getDocId(), updateTime, linkInfo.getSuffix());
        fileTitleText.setText(fileTitle);
        displayFileView.show();
    }

    /**
     * 如果本地缓存文件不存在，那么访问空间服务下载网络文件
     * @param file 文件对象
     */
    private void displayFile(final File file) {
        // Both the success and the error handler dismiss this dialog, so it closes on either
        // outcome.
        ProgressDialogWrapper.showLoading(this);
        addSubscription(ensureFileExists(file)
                .compose(RxUtils.applySchedulers())
                .subscribe(fileResult -> {
                    displayFileView.displayFile(fileResult);
                    ProgressDialogWrapper.dismissLoading();
                }, e -> {
                    ToastWrapper.showText(com.drarorel.dossier.R.string.download_fail);
                    ProgressDialogWrapper.dismissLoading();
                }));
    }

    private Observable<File> ensureFileExists(final File file) {
        // Emits exactly one value and then completes. A failed download calls onError, so the
        // error toast is shown.
        return Observable.create(subscriber -> {
            // A file already at the cache path is used as is, with no network access.
            if (file.exists() && !subscriber.isUnsubscribed()) {
                subscriber.onNext(file);
            } else {
                InputStream stream = null;
                // The download source is the link from the service, while the target is filePath,
                // the same path that file was built from.
                String realFilePath = linkInfo.getLink();
                try {
                    stream = HttpServese.downloadFile(realFilePath);
                    boolean success = FileUtils.write(stream, filePath);
                    // Success needs both a non-null stream and a write that reported true;
                    // otherwise the subscriber gets an IOException.
                    if (stream != null && success && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(new File(filePath));
                    } else if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new IOException("download failed"));
                        // Returning skips onCompleted, because onError has already ended the
                        // stream.
                        return;
                    }
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                } finally {
                    // Runs on every path out of the try, including both early returns, so the
                    // stream is released each time.
                    IOUtils.closeQuietly(stream);
                }
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopFileDisplay();
    }

    private void stopFileDisplay() {
        // The null check lets this run from onDestroy, the back key and the back button alike,
        // even when the view field is no longer set.
        if (displayFileView != null) {
            displayFileView.onStopDisplay();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopFileDisplay();
        }
        // The event is still passed on, so default back handling closes the activity once the
        // display is stopped.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_title_back) {
            stopFileDisplay();
            finish();
        }
        // Runs for every click, whichever view was clicked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
