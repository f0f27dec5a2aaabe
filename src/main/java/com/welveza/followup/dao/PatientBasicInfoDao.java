/*
 * Reads and writes single rows of the "patient" table through one lazily created instance that
 * wraps a MedChartSqliteHelper. getPatientInfoByCursor and getContentValues convert between a
 * table row and a PatientInfo, column by column. findPatientInfo and updatePatientInfo use these
 * converters, serialize on one static lock, open the database for each call and close it in
 * finally. Exceptions are printed and swallowed, so a caller sees null or an unchanged row rather
 * than an error.
 */
package com.welveza.followup.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.followup.db.MedChartSqliteHelper;
import com.welveza.followup.model.PatientInfo;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.UserSystemUtil;

public class PatientBasicInfoDao
{

    /**
     * volatile makes a fully constructed instance visible to threads that pass the unsynchronized
     * first check in getInstance.
     */
    private static volatile PatientBasicInfoDao INSTANCE = null;
    private final static Object lock = new Object();
    private MedChartSqliteHelper medChartSqliteHelper;

    private PatientBasicInfoDao(android.content.Context context) {
        medChartSqliteHelper = new MedChartSqliteHelper(context);
    }

    /**
     * Double-checked creation: only the context given on the very first call builds the helper,
     * and contexts passed on later calls are ignored.
     */
    public static PatientBasicInfoDao getInstance(android.content.Context context) {
        if (null == INSTANCE) {
            synchronized (PatientBasicInfoDao.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PatientBasicInfoDao(context);
                }
            }

        }
        return INSTANCE;
    }


    /**
     * Reads the cursor's current row, so the caller must already have moved onto a valid row.
     */
    private PatientInfo getPatientInfoByCursor(Cursor cursor) {
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
        patientInfo.setSerialNumber(cursor.getString(cursor.getColumnIndex("SerialNumber")));
        patientInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
        patientInfo.setAge(cursor.getInt(cursor.getColumnIndex("Age")));
        patientInfo.setAgeUnit(cursor.getString(cursor.getColumnIndex("AgeUnit")));
        // Followup is stored as an integer and any value above zero becomes true, e.g. 1 gives
        // true and 0 gives false.
        patientInfo.setFollowUp(cursor.getInt(cursor.getColumnIndex("Followup")) > 0);
        patientInfo.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
        patientInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UpdateTime")));
        patientInfo.setLastContent(cursor.getString(cursor.getColumnIndex("LastContent")));
        patientInfo.setMessageCount(cursor.getInt(cursor.getColumnIndex("MessageCount")));
        patientInfo.setPatientStatus(cursor.getInt(cursor.getColumnIndex("PatientStatus")));
        patientInfo.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        patientInfo.setPatientStatusName(cursor.getString(cursor.getColumnIndex("PatientStatusName")));
        patientInfo.setTags(cursor.getString(cursor.getColumnIndex("Tag")));
        String projectId = cursor.getString(cursor.getColumnIndex("ProjectId"));
        patientInfo.setProjectId(projectId);
        return patientInfo;
    }

    /**
     * Mirrors getPatientInfoByCursor, storing the follow-up flag as 1 or 0 so that it reads back
     * unchanged; it also writes a UserId column that the reader never loads.
     */
    private ContentValues getContentValues(String userId,PatientInfo patientInfo) {
        ContentValues values = new ContentValues();
        values.put("Id", patientInfo.getId());
        values.put("SerialNumber", patientInfo.getSerialNumber());
        values.put("Name", patientInfo.getName());
        values.put("Age", patientInfo.getAge());
        values.put("AgeUnit", patientInfo.getAgeUnit());
        values.put("Followup", patientInfo.getFollowUp() ? 1 : 0);
        values.put("Gender", patientInfo.getGender());
        values.put("UpdateTime", patientInfo.getUpdateTime());
        values.put("LastContent", patientInfo.getLastContent());
        values.put("MessageCount", patientInfo.getMessageCount());
        values.put("PatientStatus", patientInfo.getPatientStatus());
        values.put("Telephone", patientInfo.getTelephone());
        values.put("PatientStatusName", patientInfo.getPatientStatusName());
        values.put("UserId", userId);
        // Tags are written from getTagStr but read back through setTags, so the string form is
        // what the table holds.
        values.put("Tag", patientInfo.getTagStr());
        values.put("ProjectId", patientInfo.getProjectId());
        return values;
    }

    public PatientInfo findPatientInfo(int patient_id){
        // The lock is static, so it also serializes this method against updatePatientInfo across
        // all callers.
        synchronized (lock){
            Cursor cursor =null;
            SQLiteDatabase db=null;
            try {
               db=medChartSqliteHelper.getReadableDatabase();
                cursor=db.query("patient",null,"Id=?", new String[] {String.valueOf(patient_id)}, null,null,null);
                // The body returns on the first row, so at most one match is mapped even if
                // several rows share the Id.
                while (cursor.moveToNext()) {
                    return getPatientInfoByCursor(cursor);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // finally runs after the return inside try, so the cursor and database are closed
                // after the row has been mapped and before the caller gets the object.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            // Reached both when no row has the Id and when the query threw, so null does not tell
            // the caller which happened.
            return null;
        }
    }
	public void updatePatientInfo(PatientInfo patientInfo) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = medChartSqliteHelper.getWritableDatabase();
                db.beginTransaction();
                // Deleting by Id and then calling replaceOrThrow replaces any existing row for
                // this patient with a fresh one.
                db.delete("patient", "Id=?", new String[]{String.valueOf(patientInfo.getId())});
               // The stored UserId comes from the current user, not from patientInfo.
               db.replaceOrThrow("patient", null,getContentValues(UserSystemUtil.getCurrentUserId(),patientInfo));
               // Reached only when both the delete and the replaceOrThrow returned without
               // throwing.
               db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }

        }
	}


}
