/*
 * An IntentService that uploads a recorded voice file named in its start intent, then sends an
 * audio message that points at the uploaded file's URL, and reports each stage to the caller
 * through a Messenger passed in the same intent. onHandleIntent reads the extras and calls
 * uploadVoice, which hands the path to FollowupUploadFile together with callbacks. On upload start
 * a START message is sent; on upload success sendVoiceMessage posts the message body to the
 * patient service. Upload failure, send success and send failure all end in
 * onSendToMessageServerPostExecute. The messenger field is the shared state: it is set from the
 * intent before the upload begins and read by every callback.
 */
package com.welveza.followup;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.asynctask.FollowupUploadFile;
import com.welveza.followup.domain.ChatLeaveMessageContent;
import com.welveza.followup.domain.ChatSendMessageJsonResult;
import com.welveza.followup.domain.FollowupChatMessageObj;
import com.welveza.followup.domain.FollowupChatMessageResult;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.followup.send.SendMessageBody;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.TimeUtil;
import com.drarorel.dossier.util.LogUtil;

import java.util.Arrays;

import rx.Observable;

public class UploadVoiceService extends IntentService {

    /**
     * Values placed in Message.what so the caller's Handler can tell which stage the upload
     * reached; only FAILED messages also carry text, the error, in obj.
     */
    public static final int UPLOAD_VOICE_FAILED = 100;
    public static final int UPLOAD_VOICE_SUCCESS = 200;
    public static final int UPLOAD_VOICE_START = 300;

    /**
     * Extra keys the caller must use when building the start intent; the message key is read under
     * the literal "followupMessageKey", which has no constant here.
     */
    public static final String EXTRA_VOICE_PATH = "path";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_PATIENT_ID = "patientId";
    public static final String EXTRA_MESSENGER = "messenger";

    private static final String TAG = UploadVoiceService.class.getSimpleName();
    /**
     * Overwritten only when an intent carries EXTRA_MESSENGER, so an intent without one keeps the
     * messenger of an earlier intent.
     */
    private Messenger messenger;


    /**
     * The system creates an IntentService through its no-argument constructor; the name given here
     * labels the service's worker thread.
     */
    public UploadVoiceService(){
        this("uploadvoiceservice");
    }

    public UploadVoiceService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no extras at all, nothing is uploaded and the caller receives no message.
        Bundle extras = intent.getExtras();
        if(extras != null) {
            if(extras.containsKey(EXTRA_MESSENGER)) {
                messenger = (Messenger) extras.get(EXTRA_MESSENGER);
            }
            String localPath = extras.getString(EXTRA_VOICE_PATH);
            String podId = extras.getString(EXTRA_PATIENT_ID);
            String messageKey = extras.getString("followupMessageKey");
            String duration = extras.getString(EXTRA_DURATION);
            uploadVoice(localPath, messageKey, duration);
        }
    }

    /**
     * The outcome arrives only through these callbacks, so the caller learns the result from the
     * Messenger and never from a return value.
     */
    private void uploadVoice(String path, final String followupMessageKey,final String duration) {

        FollowupUploadFile.followupUpload(getApplicationContext(), path, new FollowupUploadFile.UploadFinish() {
            @Override
            public void uploadStart() {
                sendVoiceStart();
            }

            @Override
            public void uploadSuccess(String voiceUrl) {
                sendVoiceMessage(voiceUrl, followupMessageKey, duration);
            }

            @Override
            public void uploadFailure() {
                onSendToMessageServerPostExecute(false, getString(R.string.tip_message_send_fail));
            }
        });
    }

    /**
     * result is unboxed, so it must not be null; success sends what = 200 with no obj, failure
     * sends what = 100 with the error text in obj. A RemoteException, raised when the receiving
     * side is gone, is printed and the message is dropped.
     */
    private void onSendToMessageServerPostExecute(Boolean result, String error) {
        Message msg = Message.obtain();
        if(result) {
            LogUtil.d(TAG, "上传完成！");
            msg.what = UPLOAD_VOICE_SUCCESS;
        } else {
            LogUtil.d(TAG, "上传失败！");
            msg.what = UPLOAD_VOICE_FAILED;
            msg.obj = error;
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始上传
     */
    private void sendVoiceStart() {
        Message msg = Message.obtain();
        msg.what = UPLOAD_VOICE_START;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Assembles a single-entry chat message marked as sent by "doctor", carrying the server's
     * message id, the current time and the voice URL as JSON content.
     */
    private FollowupChatMessageObj getChatMessageObj(ChatSendMessageJsonResult result, String podId, String voiceUrl){
        FollowupChatMessageObj chatMessageObj = new FollowupChatMessageObj();
        chatMessageObj.setPatientId(podId);
        FollowupChatMessageResult messageResult = new FollowupChatMessageResult();
        messageResult.setContent(getSendMessageContent(voiceUrl));
        messageResult.setFromUserType("doctor");
        messageResult.setId(result.getMessageId());
        messageResult.setCreateTime(TimeUtil.getCurrentFullTime());

        chatMessageObj.setMessageBody(Arrays.asList(messageResult));
        return chatMessageObj;
    }

    private String getSendMessageContent(String voiceUrl) {

        ChatLeaveMessageContent content = new ChatLeaveMessageContent();

        // The voice URL is wrapped in a one-element array, so the JSON holds a list of voices even
        // for a single recording.
        content.setVoice(new String[] {voiceUrl});
        return JSON.toJSONString(content);
    }


    private void sendVoiceMessage(String voiceUrl, String followupMessageKey, String duration) {
        // The uploaded URL, the follow-up message key and the duration string go into one audio
        // message body.
        SendMessageBody body = SendMessageBody.createAudioMessage(followupMessageKey, voiceUrl, duration);
        // The server's reply is discarded: flatMap turns it into true, so success reports an empty
        // error string, while any error in the chain reports failure with the throwable's message.
        HttpClient.getPatientService()
                .sendMessage(body)
                .lift(new HttpResponseListOperator<>())
                .flatMap(sendResult -> Observable.just(true))
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        result -> onSendToMessageServerPostExecute(true, ""),
                        error -> onSendToMessageServerPostExecute(false, error.getMessage())
                );
    }

}
