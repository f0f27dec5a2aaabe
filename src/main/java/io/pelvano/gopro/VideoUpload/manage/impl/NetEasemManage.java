/*
 * Uploads a recorded video in three stages: fetch upload credentials with VideoTool.getToken, push
 * the file through UploadNetEasemManage, then bind the returned vid on the server with
 * VideoTool.saveVideo. Progress and outcome go to one UploadCallback field that is read when each
 * event fires, so a callback set before upload sees every event. After the file upload the vid is
 * written to the model and to RecordVideoDao. After a successful save the local record is either
 * re-marked or deleted along with the file. A missing or empty file ends in onSuccess rather than
 * onFailure.
 */
package io.pelvano.gopro.VideoUpload.manage.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoWaitUploadAdapt;
import io.pelvano.gopro.VideoUpload.manage.UploadCallback;
import io.pelvano.gopro.VideoUpload.manage.VideoUploadManage;
import io.pelvano.gopro.network.SavaBean;
import io.pelvano.gopro.network.VideoTool;
import io.pelvano.gopro.util.UploadNetEasemManage;

import java.io.File;

public class NetEasemManage implements VideoUploadManage {

    private Context context;

    /**
     * Read at every event and null-checked before each use, so uploads run with no callback set.
     */
    private UploadCallback uploadCallback;
    private String userToken;
    private String userAgent;
    private String securityId;

    public NetEasemManage(Context context, String userToken, String userAgent, String securityId) {
        this.context = context;
        this.userToken = userToken;
        this.userAgent = userAgent;
        this.securityId = securityId;
    }

    @Override
    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void upload(File file, final VideoModel videoModel) {

        // The token JSON's data object must hold AppKey, Token, Accid and TransCallbackUrl. A
        // missing key or non-object data throws inside the try and is reported as a token failure
        // with the raw JSON appended. Any exception thrown synchronously by the inner upload lands
        // in the same catch.
        VideoTool.getToken(context, securityId, userAgent, userToken)
                .subscribe(tokenJson -> {
                    try {
                        upload(file, videoModel,
                                tokenJson.get("data").getAsJsonObject().get("AppKey").getAsString(),
                                tokenJson.get("data").getAsJsonObject().get("Token").getAsString(),
                                tokenJson.get("data").getAsJsonObject().get("Accid").getAsString(),
                                tokenJson.get("data").getAsJsonObject().get("TransCallbackUrl").getAsString()
                        );
                    } catch (Exception e) {
                        String Message = "网易云token获取失败" + (tokenJson == null ? "" : tokenJson.toString());
                        // The track id is the file name with "android" removed, and the size is in
                        // KB: 2,560,000 bytes gives 2500.
                        VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                                Message, file.length() / 1024);
                        if (uploadCallback != null) {
                            uploadCallback.onFailure(Message);
                        }
                    }
                }, throwable -> {
                    // Error branch of the token request: the stream error's message is tracked and
                    // sent to onFailure.
                    VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                            "网易云token获取失败" + throwable.getMessage(), file.length() / 1024);
                    if (uploadCallback != null) {
                        uploadCallback.onFailure("网易云token获取失败" + throwable.getMessage());
                    }
                });
    }


    private void upload(File file, VideoModel videoModel,
                        String AppKey, String Token, String Accid, String TransCallbackUrl) {
        // The credentials are already fetched when the file is checked, so a missing or empty file
        // still costs one token request.
        if (file.exists()) {
            if (file.length() > 0) {
                if (uploadCallback != null) {
                    // Reports 1% at once, before the first progress event from the uploader.
                    uploadCallback.onProcess(1, 100);
                }
                UploadNetEasemManage mUploadNetEasemManage = new UploadNetEasemManage(context, AppKey, Token, Accid, TransCallbackUrl);
                mUploadNetEasemManage.setCallback(new UploadNetEasemManage.uploadCallback() {
                    @Override
                    public void onProcess(long current, long max) {
                        try {
                            // Scales to a percentage and subtracts 2, so the file upload alone
                            // tops out at 98 and 99/100 are left for the save step. For example,
                            // 50 of 200 gives 25 - 2 = 23, and Math.max lifts early values such as
                            // 0 - 2 to 1. If max is 0, the long division throws
                            // ArithmeticException; the catch skips that update.
                            int process = (int) (current * 100 / max) - 2;
                            if (null != uploadCallback) {
                                uploadCallback.onProcess(Math.max(1, process), 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String vid) {

                        try {
                            // The vid is stored locally and on the model before binding, so it is
                            // kept even if the save step fails. An exception here, including one
                            // thrown synchronously from uploadVideo, is routed through this
                            // listener's onFailure, which tracks it and notifies the callback.
                            RecordVideoDao mRecordVideoDao = new RecordVideoDao(context);
                            mRecordVideoDao.updateVid(videoModel.getUrl(),
                                    vid);
                            videoModel.setVid(vid);
                            VideoRecorderTrack.upload_video(vid, videoModel.getTitle(), "success",
                                    "", file.length() / 1024);
                            uploadVideo(videoModel, vid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        try {
                            // This failure track uses the full file name, with "android" kept.
                            VideoRecorderTrack.upload_video(file.getName(), videoModel.getTitle(), "failure", msg,
                                    file.length() / 1024);
                            if (null != uploadCallback) {
                                uploadCallback.onFailure(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mUploadNetEasemManage.uploadFile(file);
            } else {
                // An empty file is reported through onSuccess, not onFailure, and tracked as a
                // failure with size 0.
                Toast.makeText(context, "视频文件损坏，请重新录制", Toast.LENGTH_SHORT).show();
                if (uploadCallback != null) {
                    uploadCallback.onSuccess(videoModel);
                }
                VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                        "视频文件损坏 fileSize 0kb", 0);
            }
        } else {
            // A missing file gets a toast and onSuccess, with no track event.
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            if (uploadCallback != null) {
                uploadCallback.onSuccess(videoModel);
            }
        }
    }

    /**
     * Binds the vid to the server record after reporting 99%. On data.success true, it cleans up
     * locally and then reports 100% and onSuccess. On false, the whole response goes to onFailure.
     * On a stream error, a fixed bind-failure message is sent.
     */
    private void uploadVideo(final VideoModel videoModel, final String vid) {
        Log.d("vid", vid);
        if (uploadCallback != null) {
            uploadCallback.onProcess(99, 100);
        }
        VideoTool.saveVideo(context, new SavaBean(videoModel.getPptId(), vid,
                videoModel.getTitle(), videoModel.getPageRecordTimeList(),
                videoModel.getSource(), videoModel.getContextId()), securityId, userAgent, userToken)
                .subscribe(json -> {
                    if (json.getAsJsonObject("data").get("success").getAsBoolean()) {
                        VideoRecorderTrack.bound(vid, videoModel.getTitle(), "success", "");
                        //按url删除视频+数据
                        if (videoModel.getUrl().equals(VideoWaitUploadAdapt.VideoLocked)) {
                            new RecordVideoDao(context).updateStatus(videoModel.getUrl(), -1);
                        } else {
                            File file = new File(videoModel.getUrl());
                            RecordVideoDao dao = new RecordVideoDao(context);
                            dao.delete(videoModel.getUrl());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        if (uploadCallback != null) {
                            uploadCallback.onProcess(100, 100);
                            uploadCallback.onSuccess(videoModel);
                        }
                    } else {
                        // Both the bound track and onFailure receive the full response text.
                        VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", null == json ? "" : json.toString());
                        if (null != uploadCallback) {
                            uploadCallback.onFailure(json != null ? json.toString() : "");
                        }
                    }
                }, throwable -> {
                    VideoRecorderTrack.bound(vid, videoModel.getTitle(), "failure", "");
                    if (uploadCallback != null) {
                        uploadCallback.onFailure("绑定失败");
                    }
                });
    }


}
