/*
 * Uploads a video file with the NOSUpload SDK and then queries the uploaded object to get its vid.
 * The one-argument uploadFile resumes from saved per-file state if that state is complete and less
 * than a day old; otherwise it calls fileUploadInit to get a new token, bucket and object. The
 * five-argument uploadFile runs putFileByHttp, saves resume state when the SDK creates an upload
 * context and clears it on success. getVid then passes the vid to the registered callback on the
 * main thread. Set the callback before uploading, because each event is dropped while it is null.
 */
package io.pelvano.gopro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.vcloudnosupload.NOSUpload;
import com.netease.vcloudnosupload.NOSUploadHandler;
import com.netease.vcloudnosupload.NOSUploadImpl;
import com.obleren.base.utils.StringUtil;

import io.pelvano.gopro.VideoUpload.VideoUploadTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadNetEasemManage {
    private String TransCallbackUrl;//视频转码完成后，回调通知地址
    private NOSUploadImpl nosUpload;
    private Handler mHandler;
    private NOSUpload.UploadExecutor executor;
    private uploadCallback callback;// 回调监听
    //断点续传的临界点
    public static final long UPLOAD_CONTEXT_FAILURE = 24 * 60 * 60 * 1000L;

    /**
     * The handler uses the main looper so that getVid results reach the callback on the UI thread.
     */
    public UploadNetEasemManage(Context mContext,String appKey, String accid, String token,String url) {
        init(mContext, appKey, accid, token);
        this.TransCallbackUrl = url;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null appKey, accid or token is replaced by a fixed literal before the config is applied to
     * the shared SDK instance.
     */
    public void init(Context mContext, String appKey, String accid, String token) {
        nosUpload = (NOSUploadImpl) NOSUpload.getInstace(mContext);
        NOSUpload.Config config = new NOSUpload.Config();
        config.appKey = appKey == null ? "YOUR_APP_KEY" : appKey;
        config.accid = accid == null ? "YOUR_ACCID" : accid;
        config.token = token == null ? "YOUR_TOKEN" : token;
        nosUpload.setConfig(config);
    }


    public void uploadFile(File mFile) {
        String UploadContext;
        String nosToken;
        String object;
        String bucket;
        long UploadCount;
        try {
            UploadContext = nosUpload.getUploadContext(mFile);
            nosToken = nosUpload.getNosToken(mFile);
            bucket = nosUpload.getBucket(mFile);
            object = nosUpload.getObject(mFile);
            UploadCount = nosUpload.getUploadUploadCount(mFile);
        } catch (Exception e) {
            UploadContext = null;
            nosToken = null;
            object = null;
            bucket = null;
            UploadCount = 0;
            e.printStackTrace();
        }
        //如果当前时间与上次断点续传已经超过一天,就执行重新拿传的逻辑
        //如果本地没有保存上次断点信息,执行重新拿传逻辑

        if ((System.currentTimeMillis() - UploadCount < UPLOAD_CONTEXT_FAILURE)
                && StringUtil
                .isNotBlank(UploadContext)
                && StringUtil
                .isNotBlank(nosToken)
                && StringUtil
                .isNotBlank(bucket)
                && StringUtil
                .isNotBlank(object)
        ) {
            // Resume only if all four strings are non-blank and the save is under a day old. For
            // example, a save made 2 hours ago gives 7200000 < 86400000, so the upload resumes;
            // UploadCount 0 makes the difference roughly the current epoch time, so it restarts.
            uploadFile(mFile, UploadContext, bucket, object, nosToken);
        } else {
            // A fresh start passes the file name and TransCallbackUrl. Its success path uploads
            // with a null context, so the transfer begins from zero.
            nosUpload.fileUploadInit(mFile.getName(), null, -1, -1, TransCallbackUrl, null, null, -1, null, new NOSUploadHandler.UploadInitCallback() {
                @Override
                public void onSuccess(String token,String bucket,  String object) {
                    uploadFile(mFile, null, bucket, object, token);
                }

                @Override
                public void onFail(int ret, String msg) {
                    // On a failed init, the file's task is removed from VideoUploadTasks before
                    // the failure is reported.
                    VideoUploadTasks.deleteTAsk(mFile.getAbsolutePath());
                    if (callback != null) {
                        callback.onFailure("fileUploadInit:" + ret + ":" + msg);
                    }
                    executor = null;
                }
            });
        }

    }


    public void uploadFile(File mFile, String uploadcontext, String mBucket, String mObject, String mNosToken) {
        try {
            executor = nosUpload.putFileByHttp(mFile, uploadcontext, mBucket, mObject, mNosToken, new NOSUploadHandler.UploadCallback() {
                @Override
                public void onUploadContextCreate(String bucket, String uploadContext) {
                    // The resume state is stored per file. Its timestamp is what the one-day check
                    // in uploadFile(File) compares against.
                    nosUpload.setUploadContext(mFile, uploadContext);
                    nosUpload.setBucket(mFile, mBucket);
                    nosUpload.setNosToken(mFile, mNosToken);
                    nosUpload.setObject(mFile, mObject);
                    nosUpload.setUploadCount(mFile, System.currentTimeMillis());
                }

                @Override
                public void onProcess(long uploaded, long total) {
                    if (callback != null)
                        callback.onProcess(uploaded,total);
                }

                @Override
                public void onSuccess(CallRet ret) {
                    // The object key is wrapped in a one-element list for videoQuery.
                    List<String> list = new ArrayList<>();
                    list.add(mObject);
                    getVid(list);
                    executor = null;
                    // Empty strings and a zero count make the next uploadFile(File) for this file
                    // take the fresh-init branch.
                    nosUpload.setUploadContext(mFile, "");
                    nosUpload.setBucket(mFile, "");
                    nosUpload.setNosToken(mFile, "");
                    nosUpload.setObject(mFile, "");
                    nosUpload.setUploadCount(mFile, 0L);

                }

                @Override
                public void onFailure(CallRet ret) {
                    if (callback != null) {
                        // The message joins the HTTP code, response, callback message and
                        // exception message, or "null" if there is no exception.
                        callback.onFailure("HttpCode:" + ret.getHttpCode() + " Response:" + ret.getResponse()
                       + " CallbackRetMsg:" + ret.getCallbackRetMsg()
                       + " Exception:" + (ret.getException() == null ? "null" : ret.getException().getMessage()));
                    }
                    executor = null;
                }

                @Override
                public void onCanceled(CallRet callRet) {
                    // A cancel is reported as a failure, and the saved resume state is kept so a
                    // later call can resume.
                    if (callback != null) {
                        callback.onFailure("onCanceled");
                    }
                }
            });
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("putFileByHttp:" + e.getMessage());
            }
            executor = null;
        }
    }



    /**
     * Only the first query result's vid is reported. Both outcomes are posted through mHandler, so
     * they arrive on the main thread.
     */
    public void getVid(List<String> list) {
        nosUpload.videoQuery(list, new NOSUploadHandler.VideoQueryCallback() {
            @Override
            public void onSuccess(List<NOSUploadHandler.VideoQueryCallback.QueryResItem> queryResults) {
                mHandler.post(() -> {
                    if (callback != null) callback.onSuccess(queryResults.get(0).vid);
                });
            }

            @Override
            public void onFail(int ret, String msg) {
                mHandler.post(() -> {
                    if (callback != null) callback.onFailure("vid获取失败" + ret + msg);
                });
            }
        });
    }

    /**
     * onProcess is called on whatever thread the SDK uses. onSuccess and the getVid failure come
     * on the main thread, and the other failures come from SDK callbacks or the caller's thread.
     */
    public interface uploadCallback {
        void onProcess(long uploaded, long totalSize);

        void onSuccess(String vid);

        void onFailure(String msg);
    }

    /**
     * Passing null silences all notifications, because every call site checks for null first.
     */
    public void setCallback(uploadCallback callback) {
        this.callback = callback;
    }
}
