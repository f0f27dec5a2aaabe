/*
 * Uploads one image per queued intent and, after a successful upload, sends its URL either as a
 * chat picture message or as a group notification, depending on the intent's module name.
 * IntentService runs onHandleIntent on its worker thread for one intent at a time; each intent's
 * extras overwrite the count, ids, module name and select-all flag, while taskIndex keeps counting
 * across intents. Progress goes to the caller's Messenger as UPLOAD_IMAGE_START, success and
 * failure codes, and the result whose running index reaches the expected count carries
 * UP_LOAD_IMAGE_FINISH in arg1.
 */
package com.welveza.followup;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.asynctask.FollowupUploadFile;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.ChatLeaveMessageContent;
import com.welveza.followup.domain.ChatSendMessageJsonResult;
import com.welveza.followup.domain.FollowupChatMessageObj;
import com.welveza.followup.domain.FollowupChatMessageResult;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.send.SendMessageBody;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.MemoryStore;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.TimeUtil;
import com.drarorel.dossier.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class UploadImageService extends IntentService {

    private static final String TAG = "UploadImageService";
    public static final String EXTRA_MESSENGER = "messenger";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_MODULE = "module";
    public static final String EXTRA_IS_SELECT_ALL = "isSelectAll";
    public static final String MODULE_NAME_FOLLOW_UP_CHAT = "FOLLOW_UP_CHAT";
    public static final String MODULE_NAME_GROUP_NOTIFICATION = "KEY_GROUP_NOTIFICATION";
    public static final String FOLLOWUP_CHAT_PATIENT_ID = "patientId";
    public static final String FOLLOWUP_CHAT_PATIENT_NAME = "patientName";
    /**
     * Values for Message.what sent to the caller; UP_LOAD_IMAGE_FINISH below goes in arg1 instead,
     * on the final result.
     */
    public static final int UPLOAD_IMAGE_START = 0;
    public static final int UPLOAD_IMAGE_SUCCESS = 1;
    public static final int UPLOAD_IMAGE_FAILED = -1;
    public static final int UP_LOAD_IMAGE_FINISH = 1000;
    private Messenger messenger;
    /**
     * Number of images the caller expects, read from each intent and compared with taskIndex to
     * mark the final result.
     */
    private int taskCount;
    /**
     * Running count of finished images, advanced on each success or failure and not reset between
     * intents, so it spans every intent this service instance handles.
     */
    private int taskIndex;
    private String patientId;
    private String moduleName;
    private String followupMessageKey;
    /**
     * Patients for a group notification, handed over through MemoryStore rather than the intent;
     * when the store holds nothing, the list from an earlier intent stays.
     */
    private List<FollowupGroupNotificationPatientInfo> patients;
    private Boolean isSelectAll;

    public UploadImageService() {
        this("uploadimageservice");
    }

    public UploadImageService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A messenger in a later intent replaces the kept one, so a second caller's reports
            // reach that caller rather than the first.
            if (extras.containsKey(EXTRA_MESSENGER)) {
                messenger = (Messenger) extras.get(EXTRA_MESSENGER);
            }
            // getInt and getBoolean give 0 and false when their key is missing.
            taskCount = extras.getInt(EXTRA_COUNT);
            patientId = extras.getString(FOLLOWUP_CHAT_PATIENT_ID);
            followupMessageKey = extras.getString("followupMessageKey");
            moduleName = extras.getString(EXTRA_MODULE);
            // getAndClear removes the stored entry, so the patient list is used up by the first
            // intent that finds it.
            FollowupGroupNotificationPatientInfo info = (FollowupGroupNotificationPatientInfo) MemoryStore
                    .getInstance().getAndClear(MODULE_NAME_GROUP_NOTIFICATION);
            if (info != null) {
                patients = info.getFollowupGroupNotificationPatientInfoList();
            }
            isSelectAll = extras.getBoolean(EXTRA_IS_SELECT_ALL);
            upLoadImage(extras.getString(EXTRA_PATH));
        }
    }

    private void upLoadImage(String path) {
        File file = ImageUtil.convertToDefaultExtensionForXSL(path);
        // File.length() is also 0 for a missing file, so either case means no upload. Such a file
        // is counted as a failed image.
        if (file.length() == 0 || !file.exists()) {
            try {
                onUploadImageFailed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // Only a successful upload triggers the module-specific send; module names are compared
        // ignoring case, and a name matching neither constant sends nothing further after the
        // upload.
        FollowupUploadFile.followupUpload(getApplicationContext(), file.getAbsolutePath(),
                new FollowupUploadFile.UploadFinish() {
                    @Override
                    public void uploadStart() {
                        uploadImageStart();
                    }

                    @Override
                    public void uploadSuccess(String url) {
                        if (MODULE_NAME_FOLLOW_UP_CHAT.equalsIgnoreCase(moduleName)) {
                            sendImageMessage(url, followupMessageKey);
                        }

                        if (MODULE_NAME_GROUP_NOTIFICATION.equalsIgnoreCase(moduleName)) {
                            new GroupNotificationSendImageFromAppTask(url, patients, isSelectAll)
                                    .execute();
                        }
                    }

                    @Override
                    public void uploadFailure() {
                        try {
                            onUploadImageFailed();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Counts one finished image and sends SUCCESS, or FAILED with the error text in obj, to the
     * messenger. With a count of 3, the third call also sets arg1 to UP_LOAD_IMAGE_FINISH so the
     * caller knows the batch is done.
     */
    private void onSendToMessageServerPostExecute(Boolean result, String failedMsg) {
        Message message = Message.obtain();
        ++taskIndex;
        if (result) {
            message.what = UPLOAD_IMAGE_SUCCESS;
            LogUtil.d(TAG, "第" + taskIndex + "个上传完成！");
        } else {
            LogUtil.d(TAG, "第" + taskIndex + "个上传失败！");
            message.what = UPLOAD_IMAGE_FAILED;
            message.obj = failedMsg;
        }
        try {
            if (taskIndex == taskCount) {
                LogUtil.d(TAG, "上传完成！！！");
                message.arg1 = UP_LOAD_IMAGE_FINISH;
            }
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the uploaded image as a group notification: doInBackground builds the message and
     * calls the server synchronously off the main thread, and onPostExecute reports the outcome
     * through onSendToMessageServerPostExecute.
     */
    public class GroupNotificationSendImageFromAppTask extends
            AsyncTask<Void, Void, Boolean> {

        private String imageUrl;
        private boolean isSelectAll;
        private List<FollowupGroupNotificationPatientInfo> patients;

        public GroupNotificationSendImageFromAppTask(String url,
                                                     List<FollowupGroupNotificationPatientInfo> infos, boolean isSelectAll) {
            super();
            imageUrl = url;
            patients = infos;
            this.isSelectAll = isSelectAll;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FollowupGroupNotificationMessage content = new FollowupGroupNotificationMessage();
            List<String> images = new ArrayList<>();
            images.add(imageUrl);
            content.setImages(images);
            List<Integer> patientIds = new ArrayList<>();
            // Each patient contributes only its id; an empty list sends the notification with no
            // ids.
            for (FollowupGroupNotificationPatientInfo patientInfo : patients) {
                patientIds.add(patientInfo.getPatientId());
            }
            String result = HttpServese.sendGroupNotification(content, patientIds);
            // The notification is cached locally only after the server reports success.
            if (BaseJsonResult.isSuccessful(result)) {
                cacheGroupNotification(content, patients, isSelectAll);
                return true;
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Failures pass an empty message, unlike chat sends, which pass the error text.
            onSendToMessageServerPostExecute(result, "");
        }

    }

    /**
     * Stores the sent notification together with its recipients and select-all flag through
     * FollowupDao.
     */
    private void cacheGroupNotification(FollowupGroupNotificationMessage content,
                                        List<FollowupGroupNotificationPatientInfo> infos, boolean isSelectAll) {
        FollowupGroupNotification followupGroupNotification = FollowupGroupNotification
                .createNotification();
        followupGroupNotification.setContent(content);
        followupGroupNotification.setPatients(infos);
        followupGroupNotification.setSelectAll(isSelectAll);
        FollowupDao.getInstance().insertGroupNotification(followupGroupNotification);
    }

    /**
     * Builds a chat entry for the given patient: the message id comes from the server's send
     * result, the content is the JSON image payload, the sender type is doctor and the time is the
     * current time.
     */
    private FollowupChatMessageObj getChatMessageObj(ChatSendMessageJsonResult message, String pId,
                                                     String url) {
        FollowupChatMessageObj messageObj = new FollowupChatMessageObj();
        messageObj.setPatientId(pId);
        FollowupChatMessageResult messageBody = new FollowupChatMessageResult();
        messageBody.setContent(getSendMessageContent(url));
        messageBody.setFromUserType("doctor");
        messageBody.setId(message.getMessageId());
        messageBody.setCreateTime(TimeUtil.getCurrentFullTime());
        messageObj.setMessageBody(Arrays.asList(messageBody));
        return messageObj;
    }

    /**
     * Serializes a content object with fastjson, holding the URL as a one-element images array.
     */
    private String getSendMessageContent(String url) {
        ChatLeaveMessageContent chatMessageContent = new ChatLeaveMessageContent();
        chatMessageContent.setImages(new String[]{url});
        return JSON.toJSONString(chatMessageContent);
    }

    private void uploadImageStart() {
        Message message = Message.obtain();
        message.what = UPLOAD_IMAGE_START;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed upload only advances taskIndex; the FAILED message, with arg1 set to
     * UP_LOAD_IMAGE_FINISH, goes out only when this failure is the last expected task.
     */
    private void onUploadImageFailed() throws RemoteException {
        ++taskIndex;
        Message message = Message.obtain();
        message.what = UPLOAD_IMAGE_FAILED;
        if (taskIndex == taskCount) {
            message.arg1 = UP_LOAD_IMAGE_FINISH;
            messenger.send(message);
        }
    }

    /**
     * Posts a picture message built from the URL and the given key, which the caller supplies as
     * followupMessageKey, then reports true on success or false with the throwable's message on
     * error; RxUtils.applySchedulers decides the threads for the request and the callbacks.
     */
    private void sendImageMessage(String url, String pId) {
        SendMessageBody body = SendMessageBody.createPictureMessage(pId, url);
        HttpClient.getPatientService()
                .sendMessage(body)
                .lift(new HttpResponseListOperator<>())
                .flatMap(aBoolean -> Observable.just(true))
                .compose(RxUtils.applySchedulers())
                .subscribe(aBoolean -> onSendToMessageServerPostExecute(true, ""),
                        throwable -> onSendToMessageServerPostExecute(false, throwable.getMessage()));
    }

}
