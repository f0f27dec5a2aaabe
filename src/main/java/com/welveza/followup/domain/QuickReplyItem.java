package com.welveza.followup.domain;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.database.Cursor;
import com.welveza.followup.utils.DatabaseUtil;
import java.util.ArrayList;

/**
 * A doctor's quick reply, as the server sends it and as stored in the speedy-reply table.
 */
public class QuickReplyItem implements Parcelable {
    private int id;
    private String uid;
    private String userId;
    private String title;
    private String content;
    private String createTime;
    private int orderNum;
    private int status;

    public QuickReplyItem() {
    }

    protected QuickReplyItem(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        userId = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readString();
        orderNum = in.readInt();
        status = in.readInt();
    }

    public static final Creator<QuickReplyItem> CREATOR = new Creator<QuickReplyItem>() {
        @Override
        public QuickReplyItem createFromParcel(Parcel in) {
            return new QuickReplyItem(in);
        }

        @Override
        public QuickReplyItem[] newArray(int size) {
            return new QuickReplyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeInt(orderNum);
        dest.writeInt(status);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Reads every remaining row of a speedy-reply cursor. */
    public static ArrayList<QuickReplyItem> toList(Cursor cursor) {
        ArrayList<QuickReplyItem> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            QuickReplyItem item = new QuickReplyItem();
            item.setId(DatabaseUtil.intValue(cursor, "Id"));
            item.setUid(DatabaseUtil.stringValue(cursor, "UID"));
            item.setUserId(DatabaseUtil.stringValue(cursor, "UserId"));
            item.setTitle(DatabaseUtil.stringValue(cursor, "Title"));
            item.setContent(DatabaseUtil.stringValue(cursor, "Content"));
            item.setCreateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
            item.setOrderNum(DatabaseUtil.intValue(cursor, "OrderNum"));
            item.setStatus(DatabaseUtil.intValue(cursor, "Status"));
            list.add(item);
        }
        return list;
    }

    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("UID", uid);
        values.put("UserId", userId);
        values.put("Title", title);
        values.put("Content", content);
        values.put("CreateTime", createTime);
        values.put("OrderNum", orderNum);
        values.put("Status", status);
        return values;
    }
}
