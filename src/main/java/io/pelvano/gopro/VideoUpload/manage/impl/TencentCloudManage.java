/*
 * Uploads a video through the Tencent TXUGCPublish SDK, with this class acting as the SDK's
 * publish listener. upload checks the file, then picks a signature source by the model's source:
 * "VIDEO_DEFAULT" uses BFFLiveTool.getVideoSign, and other sources use VideoTool.getSignature. The
 * signature starts publishVideo, and SDK progress is forwarded to the callback unchanged.
 * onPublishComplete sends success back through the same source test: succeedDefault only sets the
 * vid, while succeedRecordVideo also updates, tracks and cleans up local records. Each signed
 * upload creates a new publisher.
 */
package io.pelvano.gopro.VideoUpload.manage.impl;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugcupload.videoupload.TXUGCPublish;
import com.tencent.ugcupload.videoupload.TXUGCPublishTypeDef;
import com.welveza.bff.BFFLiveTool;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoWaitUploadAdapt;
import io.pelvano.gopro.VideoUpload.manage.UploadCallback;
import io.pelvano.gopro.VideoUpload.manage.VideoUploadManage;
import io.pelvano.gopro.network.SavaBean;
import io.pelvano.gopro.network.VideoRequestUtils;
import io.pelvano.gopro.network.VideoTool;

import java.io.File;

public class TencentCloudManage implements VideoUploadManage, TXUGCPublishTypeDef.ITXVideoPublishListener {

    private Context context;

    /**
     * Replaced by a fresh publisher on every signed upload.
     */
    private TXUGCPublish mVideoPublish = null; //点播上传
    private UploadCallback uploadCallback;
    private VideoModel mVideoModel;

    private String userToken;
    private String userAgent;
    private String securityId;

    public TencentCloudManage(Context context, String userToken, String userAgent, String securityId) {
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
    public void upload(File file, VideoModel videoModel) {
        if (file.exists()) {
            if (file.length() > 0) {
                // The same source string later picks the success path in upload(VideoModel,
                // String).
                if ("VIDEO_DEFAULT".equals(videoModel.getSource())) {
                    getDefaultSig(file, videoModel);
                } else {
                    getBmSig(file, videoModel);
                }
            } else {
                // An empty file is reported through onSuccess and tracked as a failure with size
                // 0. A missing file below gets onSuccess and no track event.
                Toast.makeText(context, "视频文件损坏，请重新录制", Toast.LENGTH_SHORT).show();
                if (uploadCallback != null) {
                    uploadCallback.onSuccess(videoModel);
                }
                VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                        "视频文件损坏 fileSize 0kb", 0);
            }
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            if (uploadCallback != null) {
                uploadCallback.onSuccess(videoModel);
            }
        }
    }

    private void getBmSig(File file, final VideoModel videoModel) {
        this.mVideoModel = videoModel;
        // Sends the model's metadata to get a signature. The response's data field must be a
        // string, otherwise getAsString throws and the failure is reported with the raw JSON
        // appended.
        VideoTool.getSignature(context, securityId,
                userAgent, userToken, new SavaBean(videoModel.getPptId(), videoModel.getTitle(),
                        videoModel.getPageRecordTimeList(), videoModel.getSource(), videoModel.getContextId(),
                        videoModel.getContextType(), videoModel.getOwner()))
                .subscribe(signatureJson -> {
                    try {
                        upload(file, videoModel,
                                signatureJson.get("data").getAsString());
                    } catch (Exception e) {
                        String Message = "腾讯云签名获取失败" + (signatureJson == null ? "" : signatureJson.toString());
                        VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                                Message, file.length() / 1024);
                        if (uploadCallback != null) {
                            uploadCallback.onFailure(Message);
                        }
                    }
                }, throwable -> {
                    VideoRecorderTrack.upload_video(file.getName().replace("android", ""), videoModel.getTitle(), "failure",
                            "腾讯云签名获取失败" + throwable.getMessage(), file.length() / 1024);
                    if (uploadCallback != null) {
                        uploadCallback.onFailure("腾讯云签名获取失败" + throwable.getMessage());
                    }
                });
    }


    private void getDefaultSig(File file, VideoModel videoModel) {
        mVideoModel = videoModel;
        try {
            // Asks for the "Transcode" procedure only when the model requests transcoding;
            // otherwise params stays empty.
            JSONObject params = new JSONObject();
            if (videoModel.isTranscode()) {
                params.put("procedure", "Transcode");
            }
            BFFLiveTool.getVideoSign(context, params).subscribe(s -> {
                try {
                    upload(file, videoModel, s);
                } catch (Exception e) {
                    // This message appends the request params, not the response, and no track
                    // event is recorded for default-source failures.
                    String Message = "腾讯云签名获取失败" + (params == null ? "" : params.toString());
                    if (uploadCallback != null) {
                        uploadCallback.onFailure(Message);
                    }
                }
            }, throwable -> {
                if (uploadCallback != null) {
                    uploadCallback.onFailure("腾讯云签名获取失败" + throwable.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    private void upload(File file, VideoModel videoModel, String sig) {
        this.mVideoModel = videoModel;
        // Registers this instance as listener before publishing, so progress and completion arrive
        // at onPublishProgress and onPublishComplete.
        mVideoPublish = new TXUGCPublish(this.context.getApplicationContext(), "independence_android");
        mVideoPublish.setListener(this);
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = sig;
        param.videoPath = file.getAbsolutePath();
        // A nonzero result is reported at once as the code followed by a colon, for example -5
        // becomes "-5:".
        int result = mVideoPublish.publishVideo(videoModel, param);
        if (result != 0 && uploadCallback != null) {
            uploadCallback.onFailure(result + ":");
        }
    }

    /**
     * Routes a successful publish by source, using the same test as upload(File, VideoModel).
     */
    private void upload(VideoModel videoModel, String vid) {
        if ("VIDEO_DEFAULT".equals(videoModel.getSource())) {
            succeedDefault(videoModel, vid);
        } else {
            succeedRecordVideo(videoModel, vid);
        }
    }

    /**
     * Only sets the vid and reports 100% and success; no local record or tracking is touched.
     */
    private void succeedDefault(VideoModel videoModel, final String vid) {
        videoModel.setVid(vid);
        if (uploadCallback != null) {
            uploadCallback.onProcess(100, 100);
            uploadCallback.onSuccess(videoModel);
        }
    }

    private void succeedRecordVideo(VideoModel videoModel, final String vid) {
        RecordVideoDao mRecordVideoDao = new RecordVideoDao(context);
        mRecordVideoDao.updateVid(videoModel.getUrl(),
                vid);
        videoModel.setVid(vid);
        // The size in KB comes from the model, not the file: 1,048,576 gives 1024.
        VideoRecorderTrack.upload_video(vid, videoModel.getTitle(), "success", "", videoModel.getFileSize() / 1024);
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

        if (null != uploadCallback) {
            uploadCallback.onProcess(100, 100);
            uploadCallback.onSuccess(videoModel);
        }
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        if (null != uploadCallback) {
            // Values are raw bytes, passed through unscaled: 5 MB of 20 MB arrives as (5242880,
            // 20971520).
            uploadCallback.onProcess(uploadBytes, totalBytes);
        }
    }

    @Override
    public void onPublishComplete(VideoModel videoModel, TXUGCPublishTypeDef.TXPublishResult result) {
        if (result.retCode == 0) {
            // retCode 0 is success, and videoId becomes the vid.
            upload(videoModel, result.videoId);
        } else {
            if (null != uploadCallback) {
                uploadCallback.onFailure(result.retCode + ":" + result.descMsg);
            }
            // After a failed publish, non-default sources also call unlockVideoUpload;
            // default-source failures only reach the callback.
            if (!"VIDEO_DEFAULT".equals(videoModel.getSource())) {
                VideoRequestUtils.unlockVideoUpload(context, videoModel);
            }
        }
    }
}
