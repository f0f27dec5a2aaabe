/*
 * Caches patient records in a local SQLite table named "patient" and reads them back as
 * PatientInfo objects. One shared instance holds a MedChartSqliteHelper, and every public method
 * takes the same lock, opens the database, runs its query or write, and closes the database again.
 * Writes turn each PatientInfo into ContentValues through getContentValues, and reads rebuild
 * objects through getPatientInfoByCursor, so both must use the same column names. Reads can be
 * filtered by user and project, and the project id "0" stands for rows with no project. Errors are
 * printed and swallowed, so callers get an empty list, null or nothing instead of an exception.
 */
package com.seltetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.patient.model.PatientCommonInfo;
import com.seltetro.patient.model.PatientInfo;

import java.util.ArrayList;
import java.util.List;

public class PatientBasicInfoDao {
    private MedChartSqliteHelper medChartSqliteHelper;
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built instance
     * from another thread.
     */
    private static volatile PatientBasicInfoDao INSTANCE;
    /**
     * One lock shared by every database method, so reads and writes through this DAO never
     * overlap.
     */
    private static final Object object = new Object();

    private PatientBasicInfoDao(Context context) {
        this.medChartSqliteHelper = new MedChartSqliteHelper(context);
    }

    /**
     * Only the context of the first call builds the helper, and contexts passed in later calls are
     * ignored.
     */
    public static PatientBasicInfoDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PatientBasicInfoDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PatientBasicInfoDao(context);
                }
            }
        }
        return INSTANCE;
    }


    public List<PatientInfo> loadPatients(String userId) {
        List<PatientInfo> patientInfoList = new ArrayList<PatientInfo>();
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();

                // Passing null for the columns selects every column, and ordering by UpdateTime
                // descending puts the most recently updated patient first.
                cursor = database.query("patient", null, "UserId=?", new String[]{userId}, null, null, "UpdateTime desc");
                while (cursor.moveToNext()) {
                    patientInfoList.add(getPatientInfoByCursor(cursor));
                }
            } catch (Exception e) {
                // On failure the list keeps whatever rows were read before the error, so the
                // result is never null and may be empty or partial.
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database it reads from, in every path including
                // errors.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }

        return patientInfoList;
    }


    public List<PatientInfo> loadPatients(String userId, String projectId) {
        List<PatientInfo> patientInfoList = new ArrayList<PatientInfo>();
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();

                // The id "0" selects rows whose projectId is null, empty or only whitespace for
                // this user. For example, a row stored with projectId "  " is returned for "0" but
                // not for any real id.
                if ("0".equals(projectId)) {
                    cursor = database.query("patient", null, "UserId=? and (projectId is null or trim(projectId)='')", new String[]{userId}, null, null, "UpdateTime desc");
                } else {
                    cursor = database.query("patient", null, "UserId=? and projectId =?", new String[]{userId, projectId}, null, null, "UpdateTime desc");
                }

                while (cursor.moveToNext()) {
                    patientInfoList.add(getPatientInfoByCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }

        return patientInfoList;
    }


    /**
     * 根据数据库游标构建PatientInfo，注意，cursor的position不能放在初始值
     */
    private PatientInfo getPatientInfoByCursor(Cursor cursor) {
        PatientInfo info = new PatientInfo();
        // Each column name here must match a key written in getContentValues, or the row will not
        // read back into the same fields. Tag is read through setTags, while it is written from
        // getTagStr.
        info.setId(cursor.getInt(cursor.getColumnIndex("Id")));
        info.setSerialNumber(cursor.getString(cursor.getColumnIndex("SerialNumber")));
        info.setName(cursor.getString(cursor.getColumnIndex("Name")));
        info.setAge(cursor.getInt(cursor.getColumnIndex("Age")));
        info.setAgeUnit(cursor.getString(cursor.getColumnIndex("AgeUnit")));
        info.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UpdateTime")));
        info.setLastContent(cursor.getString(cursor.getColumnIndex("LastContent")));
        info.setMessageCount(cursor.getInt(cursor.getColumnIndex("MessageCount")));
        info.setPatientStatus(cursor.getInt(cursor.getColumnIndex("PatientStatus")));
        info.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        info.setPatientStatusName(cursor.getString(cursor.getColumnIndex("PatientStatusName")));
        info.setTags(cursor.getString(cursor.getColumnIndex("Tag")));
        info.setProjectId(cursor.getString(cursor.getColumnIndex("ProjectId")));
        info.setFollowupMessageKey(cursor.getString(cursor.getColumnIndex("FollowupMessageKey")));
        return info;
    }


    /**
     * replace is SQLite's insert-or-replace, so a list entry whose key matches a cached row
     * overwrites that row. The userId parameter is stamped on every row.
     */
    public void insert(List<PatientInfo> patientInfoList, String userId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                // All rows are written in one transaction, so a throw part way skips
                // setTransactionSuccessful and endTransaction rolls back the whole batch.
                database.beginTransaction();
                for (PatientInfo info : patientInfoList) {
                    database.replace("patient", null, getContentValues(userId, info));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction is only reached when the database was opened, because the
                // transaction began right after opening it.
                if (database != null) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }


    public void insert(List<PatientCommonInfo> commonInfos, String userId, String projectId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                database.beginTransaction();
                for (PatientCommonInfo commonInfo : commonInfos) {
                    // Entries with no nested PatientInfo are skipped instead of failing the whole
                    // batch.
                    if (commonInfo.getPatientInfo() == null) {
                        continue;
                    }
                    PatientInfo info = commonInfo.getPatientInfo();
                    database.replace("patient", null, getContentValues(userId, info));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    /**
     * UserId comes from the caller and not from the PatientInfo, which is what lets loadPatients
     * filter rows by user. Every other column mirrors a getter on info.
     */
    private ContentValues getContentValues(String userId, PatientInfo info) {
        ContentValues values = new ContentValues();
        values.put("Id", info.getId());
        values.put("SerialNumber", info.getSerialNumber());
        values.put("Name", info.getName());
        values.put("Age", info.getAge());
        values.put("AgeUnit", info.getAgeUnit());
        values.put("Gender", info.getGender());
        values.put("UpdateTime", info.getUpdateTime());
        values.put("LastContent", info.getLastContent());
        values.put("MessageCount", info.getMessageCount());
        values.put("PatientStatus", info.getPatientStatus());
        values.put("Telephone", info.getTelephone());
        values.put("PatientStatusName", info.getPatientStatusName());
        values.put("UserId", userId);
        values.put("Tag", info.getTagStr());
        values.put("ProjectId", info.getProjectId());
        values.put("FollowupMessageKey", info.getFollowupMessageKey());
        return values;
    }

    public void clear() {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                // No UserId or projectId filter is given, so cached patients of every user are
                // removed.
                database.delete("patient", "", null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    public void clear(String projectId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                // The "0" rule is the same as in loadPatients(userId, projectId), but with no
                // UserId condition, so matching rows of all users are deleted.
                if ("0".equals(projectId)) {
                    database.delete("patient", "projectId is null or trim(projectId)=''", null);
                } else {
                    database.delete("patient", "projectId =?", new String[]{projectId});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    public void delete(int id) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                // The int id is turned into a string because selection arguments are bound as
                // strings.
                database.delete("patient", "Id =?", new String[]{"" + id});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    /**
     * Returns the first row with this Id, or null when none exists or the query fails.
     */
    public PatientInfo findPatientInfo(int objectId) {
        synchronized (object) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = medChartSqliteHelper.getReadableDatabase();
                cursor = database.query("patient", null, "Id=?", new String[]{String.valueOf(objectId)}, null, null, null);
                while (cursor.moveToNext()) {
                    // Returning from inside the loop stops after the first row, and the finally
                    // block still closes the cursor and database first.
                    return getPatientInfoByCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
            }
            return null;
        }
    }

    /**
     * 更新之前缓存的病历夹病人信息
     */
    public void updatePatientInfo(PatientInfo patientInfo) {
        synchronized (object) {
            SQLiteDatabase database = null;
            try {
                // Unlike the other methods, this one opens the database through
                // getWritableDatabase.
                database = medChartSqliteHelper.getWritableDatabase();
                String patientId = String.valueOf(patientInfo.getId());
                // The delete and the replace share one transaction, so the old row for this Id and
                // its replacement are handled as one unit.
                database.beginTransaction();
                database.delete("patient", "Id=?", new String[]{patientId});
                // replaceOrThrow raises an SQLException on failure, which is caught and printed
                // below. The row's UserId is taken from UserSystemUtil.getCurrentUserId(), so an
                // updated patient is stored under the current user.
                database.replaceOrThrow("patient", null, getContentValues(UserSystemUtil.getCurrentUserId(), patientInfo));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(null);
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

}
