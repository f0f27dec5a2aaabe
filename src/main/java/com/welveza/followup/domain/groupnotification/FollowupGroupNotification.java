/*
 * Models a group follow-up notification and maps it to and from a database row. createNotification
 * builds a new instance with a fresh UUID, an empty patient list, an empty message and the current
 * time. asContentValues turns an instance into column values, and toList rebuilds instances from a
 * query cursor one row at a time through readOneSolution. Patients and Content are stored as
 * fastjson text, so the objects written in asContentValues and the types parsed in readOneSolution
 * must stay in step.
 */
package com.welveza.followup.domain.groupnotification;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.DateUtil;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowupGroupNotification {
    /**
     * CreateTime is written and parsed with this same pattern, so a change of its layout breaks
     * reading of rows already stored. Hours are 0-23; rows written earlier with 12-hour clock
     * hours still read. The pattern has no seconds, so a reloaded createTime is cut to the minute.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH-mm";
    private String UID;

    /**
     * Set only when a row is read back from MyID. asContentValues writes
     * UserSystemUtil.getCurrentUserId() to that column instead, so a value set here is not what
     * gets stored.
     */
    private int myId;

    private List<FollowupGroupNotificationPatientInfo> patients;
    private FollowupGroupNotificationMessage content;
    private Date createTime;
    private boolean selectAll;
    private String timeLength;

    /**
     * Leaves myId at 0 and gives every other field a non-null start, so a new notification stores
     * an empty JSON array for Patients rather than a null.
     */
    public static FollowupGroupNotification createNotification() {
        FollowupGroupNotification toCreate = new FollowupGroupNotification();
        toCreate.setUID(SystemUtils.generateUUID());
        toCreate.setPatients(new ArrayList<>());
        toCreate.setContent(new FollowupGroupNotificationMessage());
        toCreate.setSelectAll(false);
        toCreate.setTimeLength("");
        toCreate.setCreateTime(new Date());
        return toCreate;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }


    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }


    public List<FollowupGroupNotificationPatientInfo> getPatients() {
        return patients;
    }

    public void setPatients(List<FollowupGroupNotificationPatientInfo> patients) {
        this.patients = patients;
    }


    public FollowupGroupNotificationMessage getContent() {
        return content;
    }

    public void setContent(FollowupGroupNotificationMessage content) {
        this.content = content;
    }


    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * Builds the values for one row, and its column names must match those read in
     * readOneSolution. SelectAll goes in as a Boolean, which SQLite keeps as 1 or 0, so the reader
     * turns it back with a compare against 0.
     */
    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("UID", getUID());
        cv.put("MyID", UserSystemUtil.getCurrentUserId());
        cv.put("Patients", JSON.toJSONString(getPatients()));
        cv.put("Content", JSON.toJSONString(getContent()));
        cv.put("CreateTime", DateUtil.formatDate(this.getCreateTime(),
                DATE_FORMAT_PATTERN));
        cv.put("SelectAll", this.isSelectAll());
        cv.put("TimeLength", getTimeLength());
        return cv;
    }

    /**
     * Reads each row after the cursor's current position, so a cursor already moved forward loses
     * the rows before it. An empty result gives an empty list. The cursor is left open for the
     * caller to close.
     */
    public static List<FollowupGroupNotification> toList(Cursor cursor) {
        List<FollowupGroupNotification> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readOneSolution(cursor));
        }
        return list;
    }

    /**
     * Reverses asContentValues for the current row. CreateTime is parsed with the same pattern,
     * and the two JSON columns come back as a patient list and a message.
     */
    private static FollowupGroupNotification readOneSolution(Cursor cursor) {
        FollowupGroupNotification toReturn = new FollowupGroupNotification();
        toReturn.setUID(DatabaseUtil.stringValue(cursor, "UID"));
        toReturn.setMyId(DatabaseUtil.intValue(cursor, "MyID"));
        toReturn.setCreateTime(DateUtil.parseDate(DatabaseUtil.stringValue(cursor, "CreateTime"), DATE_FORMAT_PATTERN));
        toReturn.setPatients(JSON.parseArray(DatabaseUtil.stringValue(cursor, "Patients"), FollowupGroupNotificationPatientInfo.class));
        toReturn.setContent(JSON.parseObject(DatabaseUtil.stringValue(cursor, "Content"), FollowupGroupNotificationMessage.class));
        toReturn.setSelectAll(DatabaseUtil.intValue(cursor, "SelectAll") != 0);
        toReturn.setTimeLength(DatabaseUtil.stringValue(cursor, "TimeLength"));
        return toReturn;
    }
}
