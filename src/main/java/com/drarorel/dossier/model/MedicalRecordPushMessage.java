/*
 * Holds one push message and maps it to and from database rows. toPushMessageList reads each
 * remaining row of a Cursor into a list, and asContentValues builds column values for a write.
 * Both use the same column names, but only the reader handles TabStatus.
 */
package com.drarorel.dossier.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 推送消息
 */
public class MedicalRecordPushMessage {

    /**
     * Message type codes are strings because msgType is stored and read as text.
     */
    public static final String MSG_TYPE_MIGRATION_COMPLETE = "16";

    public static final String PUSH_PEER = "1";
    public static final String PUSH_SOCIAL = "2";
    /// 系统消息
    public static final String PUSH_SYSTEM = "3";
    public static final String PUSH_FEEDBACK = "4";
    public static final String PUSH_FOLLOWUP = "5";
    public static final String PUSH_FOLLOWUP_SOLUTION_LIST = "6";
    /**
     * 宣教更新推送消息
     */
    public static final String PUSH_FOLLOWUP_PATIENT_EDUCATION_LIST = "7";
    public static final String PUSH_SOCIAL_GROUP = "11";
    public static final String PUSH_SOCIAL_DISCUSS = "12";
    /**
     * 用户激活
     */
    public static final String PUSH_OPEN_APP = "13";
    /**
     * 病历夹协作宣请
     */
    public static final String MSG_TYPE_MR_COOPERATION_INVITATION = "14";

    /**
     * 推送对应的标签页
     */
    public static final int PUSH_TAB_FOLLOWUP = 1000;
    /**
     * Tab ids are ints, while tabStatus is held as a String.
     */
    public static final int PUSH_TAB_DISCOVERY = 1001;
    public static final int PUSH_TAB_USER_CENTER = 1002;

    private String title;
    private String description;
    private String msgType;
    private String uid;
    private String msgSubType;
    private String tabStatus;

    /**
     * 把Curosr装换成列表
     */
    public static ArrayList<MedicalRecordPushMessage> toPushMessageList(Cursor cursor) {
        // Advances with moveToNext from the cursor's current position, so a fresh cursor yields
        // every row and an already-advanced one yields only the rest. The cursor is left open. An
        // absent column name gives index -1.
        ArrayList<MedicalRecordPushMessage> messageArrayList = new ArrayList<MedicalRecordPushMessage>();
        while (cursor.moveToNext()) {
            MedicalRecordPushMessage message = new MedicalRecordPushMessage();
            message.setMsgType(cursor.getString(cursor
                                                       .getColumnIndex("MsgType")));
            message.setUid(cursor.getString(cursor
                                                    .getColumnIndex("Uid")));
            message.setMsgSubType(cursor.getString(cursor
                                                           .getColumnIndex("MsgSubType")));
            message.setTabStatus(cursor.getString(cursor
                                                          .getColumnIndex("TabStatus")));
            message.setTitle(cursor.getString(cursor
                                                      .getColumnIndex("Title")));
            message.setDescription(cursor.getString(cursor
                                                            .getColumnIndex("Description")));

            messageArrayList.add(message);
        }
        return messageArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the msgSubType
     */
    public String getMsgSubType() {
        return msgSubType;
    }

    /**
     * @param msgSubType the msgSubType to set
     */
    public void setMsgSubType(String msgSubType) {
        this.msgSubType = msgSubType;
    }

    /**
     * @return the tab status
     */
    public String getTabStatus() {
        return tabStatus;
    }

    /**
     * @param tabStatus the tab status to set
     */
    public void setTabStatus(String tabStatus) {
        this.tabStatus = tabStatus;
    }

    /**
     * 以ContentValues的格式保存数据到数据库
     */
    public ContentValues asContentValues() {
        // The keys match the columns toPushMessageList reads, except TabStatus, which is not
        // written, so tabStatus is not saved by this method.
        ContentValues values = new ContentValues();
        values.put("MsgType", msgType);
        values.put("Uid", uid);
        values.put("MsgSubType",
                   msgSubType);
        values.put("Title", title);
        values.put("Description", description);
        return values;
    }

    @Override
    public String toString() {
        // Lists all six fields, null ones printed as null, for logging.
        return "MedicalRecordPushMessage{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", msgType='" + msgType + '\'' +
                ", uid='" + uid + '\'' +
                ", msgSubType='" + msgSubType + '\'' +
                ", tabStatus='" + tabStatus + '\'' +
                '}';
    }
}
