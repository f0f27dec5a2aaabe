/*
 * Reads and writes rows of the record table through one MedChartSqliteHelper, turning each row
 * into a BasicRecord subclass chosen by its TemplateType column. Every data method holds the same
 * lock while it opens the database, works, and closes it in finally, so calls from different
 * threads run one at a time. Rows with UploadStatus 0 are what the getUnUploadRecords queries
 * return; setRecordUploaded sets it to 1, which makes the row eligible for cleanOldRecords. Errors
 * are printed and swallowed, so callers get an empty or partial list, null, or no change instead
 * of an exception.
 */
package com.seltetro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.util.DatabaseUtil;
import com.google.gson.Gson;
import com.seltetro.patient.model.record.AudioRecord;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.OriginMedicalRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.model.record.ScaleRecord;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.VideoRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {
    /**
     * Volatile so that a thread seeing it non-null in the unsynchronized check of getInstance also
     * sees a fully built object.
     */
    private static volatile RecordDao INSTANCE;
    private MedChartSqliteHelper medChartSqliteHelper;
    /**
     * Shared monitor for every database method. getInstance guards creation with the class monitor
     * instead, so the two never contend.
     */
    private static final Object lock = new Object();

    private RecordDao(Context context) {
        medChartSqliteHelper = new MedChartSqliteHelper(context);
    }

    /**
     * Double-checked creation: only the first caller's context is used, reduced to its application
     * context, and contexts passed later are ignored.
     */
    public static RecordDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RecordDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecordDao(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns rows whose ContainerId equals manuscriptId, oldest UpdateTimestamp first. The list
     * is empty when nothing matches; if mapping fails partway, it holds only the rows mapped
     * before the failure.
     */
    public List<BasicRecord> getRecords(int manuscriptId) {
        List<BasicRecord> result = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getReadableDatabase();
            Cursor cursor = db.query("record", null, "ContainerId=?", new String[]{String.valueOf(manuscriptId)}, null, null, "UpdateTimestamp");
            try {
                setRecordListByCursor(result, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
        return result;
    }

    /**
     * If several rows share this RecordUid, the one with the earliest CreateTimestamp wins.
     * Returns null when none match, when its TemplateType has no case, or when mapping fails.
     */
    public BasicRecord getRecordById(String recordUid) {
        List<BasicRecord> result = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getReadableDatabase();
            Cursor cursor = db.query("record", null, "RecordUid=? ", new String[]{recordUid}, null, null, "CreateTimestamp");
            try {
                setRecordListByCursor(result, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
        return result.isEmpty() ? null : result.get(0);
    }

    public void insert(List<BasicRecord> records) {
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getWritableDatabase();
            try {
                // All replaces share one transaction. If the third of five records throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back the first two
                // as well.
                db.beginTransaction();
                for (BasicRecord record : records) {
                    // replace inserts the row, or deletes and re-inserts one that conflicts on a
                    // unique constraint of the table.
                    db.replace("record", null, record.toContentValues());
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    public void insert(BasicRecord record) {
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getWritableDatabase();
            try {
                // Same replace as the list version but with no transaction, so a failure affects
                // only this record.
                db.replace("record", null, record.toContentValues());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 清理该容器下已上传的数据
     */
    public void cleanOldRecords(int containerId) {
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getReadableDatabase();
            try {
                // Status 1 is the value written by setRecordUploaded, so only already-uploaded
                // rows of this container are removed; rows at 0 stay.
                db.delete("record", "ContainerId=? and UploadStatus =?", new
                        String[]{String.valueOf(containerId), String.valueOf(1)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    public void deleteRecord(String recordUid) {
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getReadableDatabase();
            try {
                db.delete("record", "RecordUid=?", new String[]{recordUid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Rows of one container and window still at UploadStatus 0, oldest UpdateTimestamp first.
     */
    public List<BasicRecord> getUnUploadRecords(int containerId, String window) {
        List<BasicRecord> result = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                // containerId is an int and is concatenated into the SQL, while window is bound.
                // String.valueOf turns a null window into the text "null", which does not match a
                // SQL NULL.
                cursor = db.rawQuery("select * from record where UploadStatus =0 and ContainerId=" +
                        containerId + " and Window=? order by UpdateTimestamp asc", new String[]{String.valueOf(window)});
                setRecordListByCursor(result, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
        return result;
    }

    /**
     * Same filter across all containers, ordered by CreateTimestamp rather than UpdateTimestamp.
     */
    public List<BasicRecord> getUnUploadRecords(String window) {
        List<BasicRecord> result = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = medChartSqliteHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from record where UploadStatus =0  and Window=?" +
                        " order by CreateTimestamp asc", new String[]{String.valueOf(window)});
                setRecordListByCursor(result, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
        return result;
    }

    /**
     * Appends one object per remaining cursor row, in cursor order. Nothing is caught here, so a
     * bad row stops the loop and the caller keeps whatever was added before it.
     */
    private void setRecordListByCursor(List<BasicRecord> list, Cursor cursor) {
        while (cursor.moveToNext()) {
            // Holds the TemplateType column, which selects the subclass below.
            String templateId = cursor.getString(cursor.getColumnIndex("TemplateType"));
            BasicRecord bech = new BasicRecord();
            bech.setTemplateType(templateId);
            bech.setContainerId(cursor.getInt(cursor.getColumnIndex("ContainerId")));
            bech.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("CreateTimestamp")));
            bech.setUpdatedTimestamp(cursor.getLong(cursor.getColumnIndex("UpdateTimestamp")));
            bech.setDataUid(cursor.getString(cursor.getColumnIndex("DataUid")));
            bech.setRecordUid(cursor.getString(cursor.getColumnIndex("RecordUid")));
            bech.setTemplateId(cursor.getString(cursor.getColumnIndex("TemplateId")));
            // Author is stored as JSON and parsed back into an AuthorBean.
            bech.setAuthor(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("Author")), BasicRecord.AuthorBean.class));
            bech.setUploadStatus(DatabaseUtil.intValue(cursor, "UploadStatus"));
            bech.setWindow(DatabaseUtil.stringValue(cursor, "Window"));

            String summaryString = cursor.getString(cursor.getColumnIndex("Summary"));
            // The shared fields in bech go to the subclass constructor. A TemplateType matching no
            // case adds nothing for that row.
            switch (templateId) {
                case "TEXT": {
                    TextRecord textRecord = new TextRecord(bech);
                    // TEXT keeps Summary as the raw string, while each other case parses it as
                    // JSON into its own SummaryBean.
                    textRecord.setSummary(summaryString);
                    list.add(textRecord);
                    break;
                }
                case "AUDIO": {
                    AudioRecord audioRecord = new AudioRecord(bech);
                    audioRecord.setSummary(new Gson().fromJson(summaryString, AudioRecord.SummaryBean.class));
                    list.add(audioRecord);
                    break;
                }
                case "SCALE": {
                    ScaleRecord scaleRecord = new ScaleRecord(bech);
                    scaleRecord.setSummary(new Gson().fromJson(summaryString, ScaleRecord.SummaryBean.class));
                    list.add(scaleRecord);
                    break;
                }
                case "VIDEO": {
                    VideoRecord videoRecord = new VideoRecord(bech);
                    videoRecord.setSummary(new Gson().fromJson(summaryString, VideoRecord.SummaryBean.class));
                    list.add(videoRecord);
                    break;
                }
                case "PICTURE": {
                    PictureRecord pictureRecord = new PictureRecord(bech);
                    pictureRecord.setSummary(new Gson().fromJson(summaryString, PictureRecord.SummaryBean.class));
                    list.add(pictureRecord);
                    break;
                }
                case "MEDICAL_RECORD": {
                    OriginMedicalRecord originMedicalRecord = new OriginMedicalRecord(bech);
                    originMedicalRecord.setSummary(new Gson().fromJson(summaryString, OriginMedicalRecord.SummaryBean.class));
                    list.add(originMedicalRecord);
                    break;
                }
            }
        }
    }

    /**
     * Marks one record uploaded, dropping it from both getUnUploadRecords results and making it
     * eligible for cleanOldRecords.
     */
    public void setRecordUploaded(String recordUid) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = medChartSqliteHelper.getWritableDatabase();
                db.execSQL("update record set UploadStatus = 1 where RecordUid = ?", new Object[]{recordUid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }
}
