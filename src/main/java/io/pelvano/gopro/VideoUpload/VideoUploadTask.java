/*
 * Runs the upload of one local video file and reports progress, success and failure to a list of
 * listeners. Creating a task registers it in VideoUploadTasks under the video url unless a task
 * for that url already exists, and success and failure remove it again. uploadVideo either
 * finishes at once for a video that is already uploaded or already has a vid, or hands the file to
 * VideoUploadManage, whose callbacks lead to sucess or failed. uploadVideo(String) binds a given
 * vid on the server through VideoTool and, on success, clears the local record and file.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.util.Log;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.welveza.ralphlib.EventFlowMan;
import com.welveza.ralphlib.eventflow.FlowEnd;
import com.welveza.ralphlib.eventflow.FlowStart;
import com.obleren.base.utils.StringUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.VideoUpload.manage.UploadCallback;
import io.pelvano.gopro.VideoUpload.manage.VideoUploadManage;
import io.pelvano.gopro.network.SavaBean;
import io.pelvano.gopro.network.VideoTool;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/*******
 * 单个上传的视频
 */
public class VideoUploadTask {

    private Context context;

    /**
     * Listeners; clearCallback sets this to null, so every use checks for null first.
     */
    private List<Callback1> callback1List;

    private File mfile;
    private VideoModel videoModel;
    private String securityId;
    private String userAgent;
    private String userToken;
    /**
     * Last reported progress in percent, kept by onProcess.
     */
    private int loadind;
    /**
     * True once this task has started, or from construction when another task already holds this
     * url; a true value makes uploadVideo report failure and do nothing else, so each task uploads
     * at most once.
     */
    private boolean isUpload = false;
    private Object tag;

    public VideoUploadTask(Context context, File mFile, VideoModel videoModel, Callback1 callback1) {
        this.context = context;
        this.mfile = mFile;
        callback1List = new ArrayList<>();
        if (callback1 != null) {
            callback1List.add(callback1);
        }
        // Credentials are read once here and reused for the upload and for the save request.
        securityId = UserCenterUtil.getSecurityId(context);
        userAgent = UserCenterUtil.getUserAgent(context);
        userToken = UserCenterUtil.getUserToken(context);
        this.videoModel = videoModel;

        //检查是否存在于列表中
        if (VideoUploadTasks.isVideoUploading(videoModel.getUrl())) {
            isUpload = true;
        } else {
            VideoUploadTasks.addTask(this);
        }

    }

    public void uploadVideo() {
        //表示 正在上传 上传已完成不传
        if (isUpload) {
            if (callback1List != null) {
                for (Callback1 callback1 : callback1List) {
                    callback1.failure();
                }
            }
            return;
        }
        // Set before any work so that a second call on the same task is refused.
        isUpload = true;
        if(videoModel!=null){
            checkVideoUpload();
            // checkVideoUpload may have marked the model uploaded, either because it already was
            // or through uploadVideoSuccess when a vid exists; in that case the task leaves the
            // registry and no file is sent.
            if (videoModel.getStatus() == VideoModel.VIDEO_STATUS_UPLOAD_SUCESS) {
                VideoUploadTasks.deleteTAsk(videoModel.getUrl());
                return;
            }
        }
        VideoUploadManage videoUploadManage =VideoUploadManage.getInstance(context,userToken,
                userAgent,securityId);
        // Each outcome from the manager is forwarded: progress as a percent, success to sucess,
        // and failure to tracking, failed and a toast.
        videoUploadManage.setUploadCallback(new UploadCallback() {
            @Override
            public void onProcess(long currentSize, long totalSize) {
                try {
                    // Converts bytes to a whole percent, e.g. 512 of 2048 gives 25; a totalSize of
                    // 0 throws ArithmeticException, which is caught, and no progress is sent.
                    int progress=(int)(currentSize* 100 / totalSize);
                    VideoUploadTask.this.onProcess(progress, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(VideoModel videoModel) {
                VideoUploadTask.this.sucess();

            }

            @Override
            public void onFailure(String msg) {
                // Videos whose source is "VIDEO_DEFAULT" are not tracked; the size is sent in
                // whole kilobytes.
                if((videoModel !=null) && (!"VIDEO_DEFAULT".equals(videoModel.getSource()))){
                    VideoRecorderTrack.upload_video(mfile.getName(),videoModel.getTitle(), "failure",
                            msg, mfile.length() / 1024);
                }
                failed();
                XToast.makeText(context, msg).show();
            }
        });
        videoUploadManage.upload(mfile,videoModel);
    }

    /**
     * Logs the start of the upload flow with a prepared reminder title and text for a failed
     * upload; if the event fails it is only printed, and the check goes on.
     */
    private  void checkVideoUpload(){
        try {
            Map< String, String > map = new HashMap<>();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            map.put("title", "视频[" + videoModel.getTitle() + "]上传失败");
            map.put("content", "您好，您于" + format.format(new Date(System.currentTimeMillis())) +"上传的课程视频[" + videoModel.getTitle() +
                    "]由于网络原因上传失败，请打开病历夹应用重新上传，如已上传成功,请忽略。");
            EventFlowMan.putEventFlow(new FlowStart(mfile.getName(), "开始上传","录课视频上传",videoModel.getUserId(), UserSystem.getUserMobile(context),
                    "videoUpload", 1, context.getPackageName(), map));
        } catch (Exception e) {
           e.printStackTrace();
        }
        // An already uploaded video only notifies listeners of success.
        if (videoModel.getStatus() == VideoModel.VIDEO_STATUS_UPLOAD_SUCESS) {
            if (callback1List != null) {
                for (Callback1 callback1 : callback1List) {
                    callback1.sucess();
                }
            }
            return;
        }
        // A model that already has a vid needs no file transfer and goes straight to the success
        // path.
        if (StringUtil.isNotBlank(videoModel.getVid())) {
            uploadVideoSuccess();
        }
    }

    /**
     * Finishes a video whose server side is done. A url equal to VideoWaitUploadAdapt.VideoLocked
     * keeps its row and is marked uploaded; any other url has its row deleted and its local file
     * removed. Progress then jumps to 100 and success is reported.
     */
    public void uploadVideoSuccess(){
        if (videoModel.getUrl().equals(VideoWaitUploadAdapt.VideoLocked)) {
            new RecordVideoDao(context)
                    .updateStatus(videoModel.getUrl(), VideoModel.VIDEO_STATUS_UPLOAD_SUCESS);
        } else {
            File local = new File(videoModel.getUrl());
            new RecordVideoDao(context).delete(videoModel.getUrl());
            if (local.exists()) {
                local.delete();
            }
        }
        onProcess(100, 100);
        sucess();
    }



    public void uploadVideo(final String vid) {
        Log.d("vid",vid);
        VideoRecorderTrack.upload_video(vid, videoModel.getTitle(), "success", "", mfile.length() / 1024);
        // Shown as 99 until the server confirms the save.
        onProcess(99, 100);
        VideoTool.saveVideo(
                context,
                new SavaBean(
                        videoModel.getPptId(),
                        vid,
                        videoModel.getTitle(),
                        videoModel.getPageRecordTimeList(),
                        videoModel.getSource(),
                        videoModel.getContextId()
                ),securityId,userAgent,userToken
        ).subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject rsp) {
                // The save counts as done only when data.success is true; false is tracked with
                // the raw response and reported as failure.
                boolean complete = rsp.getAsJsonObject("data").get("success").getAsBoolean();
                if (complete) {
                    VideoRecorderTrack.bound(vid, videoModel.getTitle(), "success", "");
                    // Same clean-up as uploadVideoSuccess.
                    if (videoModel.getUrl().equals(VideoWaitUploadAdapt.VideoLocked)) {
                        new RecordVideoDao(context)
                                .updateStatus(videoModel.getUrl(), VideoModel.VIDEO_STATUS_UPLOAD_SUCESS);
                    } else {
                        File local = new File(videoModel.getUrl());
                        new RecordVideoDao(context).delete(videoModel.getUrl());
                        if (local.exists()) {
                            local.delete();
                        }
                    }
                    onProcess(100, 100);
                    sucess();
                } else {
                    VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", rsp != null ? rsp.toString() : "");
                    failed();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", "");
                failed();
            }
        });
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }


    public int getLoadind() {
        return loadind;
    }


    public Object getTag() {
        return tag;
    }

    public VideoUploadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Drops every listener; a later addCallback starts a fresh list.
     */
    public void clearCallback() {
        callback1List = null;
    }

    public void addCallback(Callback1 callback) {
        if (callback1List == null) {
            callback1List = new ArrayList<>();
        }
        this.callback1List.add(callback);
    }

    /**
     * Removing the task from the registry lets a new task for the same url be created and
     * uploaded.
     */
    private void failed() {
        VideoUploadTasks.deleteTAsk(videoModel.getUrl());
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.failure();
            }
        }
    }

    /**
     * Marks the model uploaded before removing the task, so anyone holding the model sees -1, then
     * closes the upload flow event and notifies listeners.
     */
    private void sucess() {
        videoModel.setStatus(VideoModel.VIDEO_STATUS_UPLOAD_SUCESS);
        VideoUploadTasks.deleteTAsk(videoModel.getUrl());
        try {
            EventFlowMan.putEventFlow(new FlowEnd(mfile.getName(), "上传成功", FlowEnd.EventFlowStatus.SUCCESS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.sucess();
            }
        }

    }

    /**
     * Stores the percent in loadind, e.g. (99, 100) gives 99, but passes the raw current and total
     * to listeners; a total of 0 throws ArithmeticException.
     */
    private void onProcess(long current, long total){
        loadind = (int)(current*100/total);
        if (callback1List != null) {
            for (Callback1 callback1 : callback1List) {
                callback1.onProcess(current, total);
            }
        }
    }

    /**
     * Listener for one task; one instance can be shared across tasks through
     * VideoUploadTasks.addAllCallback.
     */
    public interface Callback1 {

        void onProcess(long current, long total);

        void sucess();

        void failure();

    }

}
