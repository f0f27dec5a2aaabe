/*
 * Converts incoming push messages into MedicalRecordPushMessage rows stored through
 * PushMessageDao, and reads the stored unread ones back. registerCallback installs a push callback
 * whose arrival handler saves each message and then posts it to MigrationEventBus; the other
 * callback methods do nothing. The msgType values written here are the keys that PushNavigation
 * later passes to deletePushMessage.
 */
package com.welveza.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.seltetro.migration.MigrationEventBus;
import com.welveza.push.model.PushMessage;

import java.util.ArrayList;

/**
 * 推送消息的存储处理
 */
public class PushMessageHelper {
    /**
     * 获取所有未读消息
     */
    public static ArrayList<MedicalRecordPushMessage> getUnReadPushMessages() {
        // Returns whatever the DAO holds; rows are removed by PushNavigation's deletePushMessage
        // calls when the matching navigation runs.
        return PushMessageDao.getInstance().loadPushMessages();
    }

    /**
     * 保存推送消息
     */
    public static void savePushMessage(PushMessage pushMessage) {
        //保存到本地数据库，需要进行消息封装
        MedicalRecordPushMessage message = parseToMRPushMessage(pushMessage);
        // Messages that could not be converted are skipped instead of stored.
        if (message != null) {
            PushMessageDao.getInstance().insertPushMessage(message);
        }
    }

    private static MedicalRecordPushMessage parseToMRPushMessage(PushMessage pushMessage) {
        MedicalRecordPushMessage messageBean = null;
        try {
            // Checked before RemoveAffix, so content holding both substrings is stored as type 4,
            // the type navigateToFeedBack clears.
            if (pushMessage.getContent().contains("feedback")) {
                messageBean = new MedicalRecordPushMessage();
                messageBean.setMsgType("4");
                messageBean.setDescription(XSLApplicationLike.getInstance().getString(com.drarorel.dossier.R.string.app_inner_feedback));

            } else if (pushMessage.getContent().contains("RemoveAffix")) {
                messageBean = new MedicalRecordPushMessage();
                // Type 3 equals MSG_TYPE_SYSTEM, which navigateToRemoveAffix clears.
                messageBean.setMsgType("3");
                messageBean.setDescription(XSLApplicationLike.getInstance().getString(com.drarorel.dossier.R.string.common_delete_attachment));

            } else {
                // Any other content must be a JSON object carrying msgType, msgSubType and UID;
                // title and description come from the push message itself.
                JSONObject obj = JSON.parseObject(pushMessage.getContent());
                messageBean = new MedicalRecordPushMessage();
                messageBean.setTitle(pushMessage.getTitle());
                messageBean.setDescription(pushMessage.getDescription());
                messageBean.setMsgType(obj.getString("msgType"));
                messageBean.setMsgSubType(obj.getString("msgSubType"));
                messageBean.setUid(obj.getString("UID"));
            }

        } catch (Exception e) {
            // Null content or unparseable JSON throws before any bean exists, so null is returned
            // and savePushMessage stores nothing.
            e.printStackTrace();
        }
        return messageBean;
    }

    public static void registerCallback() {
        XSLPushManager.getInstance().registerCallBack(new XSLPushManagerCallback() {
            private boolean hasReceiveCallback = false;

            @Override
            public void onNotificationMessageArrived(Context context, PushMessage message) {
                savePushMessage(message);
                MigrationEventBus.pushArraived(message);
            }

            @Override
            public boolean onNeedRequestNotificationPermission(Context context) {
                return false;
            }

            @Override
            public void onReceivePassThroughMessage(Context context, PushMessage message) {

            }

            @Override
            public void onNotificationMessageClicked(Context context, PushMessage message) {

            }

            @Override
            public void onRegisterResult(Context context, String regId, long statusCode, String reason) {

            }

            @Override
            public void onUnRegisterResult(Context context, long statusCode) {

            }
        });
    }
}
