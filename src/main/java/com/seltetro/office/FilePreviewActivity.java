/*
 * Previews a file given by URL. The intent carries the remote path, a file name, an optional uid
 * and the title to show. showView builds a local cache path under doccache from the uid and file
 * name, and DisplayFileView's file-path callback passes that path to displayFile. ensureFileExists
 * reuses a cached file if one exists and downloads into the path when it is missing. It refuses
 * any path that resolves outside the doccache folder. No service lookup is made; the URL comes
 * straight from the caller.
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

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.office.views.DisplayFileView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.obleren.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import rx.Observable;

/**
 * 展示文件
 *
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {

    @BindView(com.drarorel.dossier.R.id.display_file_view)
    DisplayFileView displayFileView;
    @BindView(R.id.back_title_back)
    LinearLayout back;
    @BindView(R.id.back_title_title)
    TextView fileTitleText;
    @BindView(R.id.back_title_right_img)
    ImageView delete;

    /**
     * Remote URL that the download reads from; it is never used as a local path.
     */
    private String filePath;//文件地址
    private String fileTitle;
    /**
     * Names the cache sub-folder; initData generates one when the caller passes none.
     */
    private String fileUid;
    private String displayTitle;
    /**
     * Set by showView; both the display callback and ensureFileExists read it.
     */
    private String localFilePath;

    /**
     * initData reads the extras back under the same keys; fileTitle becomes the local file name
     * and displayTitle the header text.
     */
    public static void show(Context context,String filePath, String fileTitle, String fileUid, String displayTitle){
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra("filePath",filePath);
        intent.putExtra("fileTitle",fileTitle);
        intent.putExtra("fileUid",fileUid);
        intent.putExtra("displayTitle",displayTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarorel.dossier.R.layout.activity_office_file_display);
        initView();
        initData();
    }

    private void initView(){
        displayFileView.setOnGetFilePathListener(message ->
                displayFile(new File(localFilePath)));
        back.setOnClickListener(this);
        delete.setVisibility(View.GONE);
        delete.setImageResource(com.drarorel.dossier.R.drawable.icon_case_delete);
        delete.setPadding(0,0,30,0);
        delete.setOnClickListener(this);
    }

    private void initData(){
        filePath = getIntent().getStringExtra("filePath");
        fileTitle = getIntent().getStringExtra("fileTitle");
        fileUid = getIntent().getStringExtra("fileUid");
        displayTitle = getIntent().getStringExtra("displayTitle");
        // A fresh random uid means a new sub-folder, so a file opened without a uid is downloaded
        // again each time instead of being found in the cache.
        if (fileUid == null) {
            fileUid = UUID.randomUUID().toString();
        }
        // With no network, showView is skipped, so localFilePath stays null and nothing is shown.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }
        showView();
    }

    private void showView(){
        localFilePath = getLocalFilePath();
        fileTitleText.setText(displayTitle);
        displayFileView.show();
    }

    /**
     * 获取本地文件存储路径
     *
     * @return 本地文件存储路径
     */
    private String getLocalFilePath() {
        // For uid "u1" and title "a.pdf" this gives <base>/doccache/u1/a.pdf; a title with ".."
        // segments can point elsewhere, which isInsideCacheDir checks.
        return IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/doccache/" + fileUid + "/" + fileTitle;
    }

    private boolean isInsideCacheDir(String path) {
        try {
            // Canonical paths resolve ".." segments and links before the comparison.
            String base = new File(IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()), "doccache").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as doccache2 from matching the prefix. For
            // example, <base>/doccache/u1/../a.pdf resolves to <base>/doccache/a.pdf and passes,
            // while <base>/doccache/u1/../../a.pdf resolves to <base>/a.pdf and fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the cache.
            return false;
        }
    }

    /**
     * 如果本地缓存文件不存在，那么访问空间服务下载网络文件
     * @param file 文件对象
     */
    private void displayFile(final File file) {
        // Each handler dismisses the loading dialog, so it closes whatever the outcome.
        ProgressDialogWrapper.showLoading(this);
        ensureFileExists(file)
                .compose(RxUtils.applySchedulers())
                .subscribe(fileResult -> {
                    displayFileView.displayFile(fileResult);
                    ProgressDialogWrapper.dismissLoading();
                }, e -> {
                    ToastWrapper.showText(com.drarorel.dossier.R.string.download_fail);
                    ProgressDialogWrapper.dismissLoading();
                });
    }

    private Observable<File> ensureFileExists(final File file) {
        return Observable.create(subscriber -> {
            // Checked before any file access or network call, so a path outside doccache is
            // neither read nor written.
            if (!isInsideCacheDir(localFilePath)) {
                if (!subscriber.isUnsubscribed()) {
                    // This failure, like a failed download, is reported as a null item followed by
                    // completion rather than through onError, so the success handler receives
                    // null.
                    subscriber.onNext(null);
                }
            } else if (file.exists() && !subscriber.isUnsubscribed()) {
                subscriber.onNext(file);
            } else {
                InputStream inputStream = null;
                try {
                    inputStream = HttpServese.downloadFile(filePath);
                    // Writes to localFilePath rather than to file's path; both come from the same
                    // value.
                    boolean success = FileUtils.write(inputStream, localFilePath);
                    // Success needs both a non-null stream and a true result from the write.
                    if (inputStream != null && success
                            && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(new File(localFilePath));
                    } else if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                } finally {
                    // Runs after success, failure and exception alike.
                    IOUtils.closeQuietly(inputStream);
                }
            }
            // Reached on every branch, since none of them returns early.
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
        // The null check lets this run from onDestroy, the back key and the back button alike.
        if (displayFileView != null) {
            displayFileView.onStopDisplay();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopFileDisplay();
        }
        // The event still passes on, so default back handling closes the screen after the display
        // stops.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_title_back) {
            stopFileDisplay();
            finish();
        }
        // Tracks every click, whichever view it came from.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
