/*
 * Uploads a local file in two steps: it requests upload credentials for the file's name, then
 * hands the file to a FileUploader chosen by the credentials' channel type. Progress goes to an
 * optional UploadFinish listener. uploadStart comes first, and the outcome arrives either as
 * uploadSuccess carrying the credential's save URL or as uploadFailure.
 */
package com.welveza.followup.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

public class FollowupUploadFile {

    public static void followupUpload(Context context,String filePath,UploadFinish result) {

        if (result != null) {
            result.uploadStart();
        }

        // An empty or null path fails at once, after uploadStart has already been sent, so
        // listeners see a start followed by a failure.
        if (TextUtils.isEmpty(filePath)) {
            if (result != null) {
                result.uploadFailure();
            }
            return;
        }


        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene("followup.message.file");
        body.setFileName(BaseIOPlusUtils.getFileName(filePath));

        // The callbacks below run on whatever scheduler the credential Observable emits on; no
        // thread switch is made here.
        CommonMediaCenterTool.getUploadCredential(context,body)
            .subscribe(credentials -> {
                if (credentials != null) {
                    FileUploaderOptions options = new FileUploaderOptions.Builder()
                        .build(credentials);
                    // Both the remote destination path and the URL reported on success come from
                    // the credentials, not from the local path.
                    FileUploader.newInstance(context, credentials.getChannel().getChannelType())
                        .uploadFile(filePath, credentials.getFilePath(), options, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                if (result != null) {
                                    result.uploadSuccess(credentials.getSaveUrl());
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                                if (result != null) {
                                    result.uploadFailure();
                                }
                            }
                        });
                } else if (result != null) {
                    // A null credential result counts as a failure, as does an error from the
                    // credential request handled below.
                    result.uploadFailure();
                }
            }, throwable -> {
                if(result!=null){
                    result.uploadFailure();
                }
            });
    }

    private String getFileExtension(String filePath){
        return filePath.substring(filePath.lastIndexOf("."), filePath.length());
    }

    private String getUploadKey() {
        String fileId = SystemUtils.generateUUID();
        String fileDir = String.format("UploadFiles/weixin/%s/%s", TimeUtil.getTimeYYMM(), fileId);
        return fileDir;
    }

    public interface UploadFinish{
        void uploadStart();
        void uploadFailure();
        void uploadSuccess(String url);
    }
}
