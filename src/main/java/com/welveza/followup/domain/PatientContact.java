package com.welveza.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.welveza.followup.utils.DatabaseUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * A family member or other contact of a follow-up patient, as stored in family_member.
 */
public class PatientContact implements java.io.Serializable {
    private int id;
    private String patientName;
    private String relationShip;
    private String mobile;
    private String headImgURL;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadImgURL() {
        return headImgURL;
    }

    public void setHeadImgURL(String headImgURL) {
        this.headImgURL = headImgURL;
    }

    /** Reads every remaining row of a family_member cursor. */
    public static List<PatientContact> toList(Cursor cursor) {
        List<PatientContact> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            PatientContact contact = new PatientContact();
            contact.setId(DatabaseUtil.intValue(cursor, "ID"));
            contact.setPatientName(DatabaseUtil.stringValue(cursor, "PatientName"));
            contact.setRelationShip(DatabaseUtil.stringValue(cursor, "RelationShip"));
            contact.setMobile(DatabaseUtil.stringValue(cursor, "Mobile"));
            contact.setHeadImgURL(DatabaseUtil.stringValue(cursor, "HeadImgURL"));
            list.add(contact);
        }
        return list;
    }

    /** One family_member row of the given patient and user. */
    public ContentValues asContentValues(String patientUid, String userId) {
        ContentValues values = new ContentValues();
        values.put("UserId", userId);
        values.put("PatientId", patientUid);
        values.put("ID", id);
        values.put("PatientName", patientName);
        values.put("RelationShip", relationShip);
        values.put("Mobile", mobile);
        values.put("HeadImgURL", headImgURL);
        return values;
    }
}
