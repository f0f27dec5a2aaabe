/*
 * Data-access singleton for medical record attachments stored in the medicalrecord_affix table of
 * the database opened through DossierBaseHelper. Reads pass a SQL string to queryByCondition,
 * which opens the database, maps each cursor row to a MedicalRecord_Affix in getMedAffixsByCursor,
 * and closes the cursor, database and helper before returning. Inserts first fill in a missing
 * user id, then write one row with bound parameters. Reads and inserts take the same lock object,
 * so one call's open, use and close never overlaps another's.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;

public class MedicalRecord_AffixDao {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile MedicalRecord_AffixDao instance = null;
    private DossierBaseHelper dossierBaseHelper;

    private MedicalRecord_AffixDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Lock shared by every query and insert, separate from the class lock used only while creating
     * the singleton.
     */
    private static final Object object = new Object();

    public static MedicalRecord_AffixDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecord_AffixDao.class) {
                if (instance == null) {
                    // Built with the application object as context, so the singleton is not tied
                    // to any single screen.
                    instance = new MedicalRecord_AffixDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Reads every remaining row from the cursor's current position, so the caller must pass a
     * fresh cursor. ctUid is not a table column; it is copied onto each attachment from the
     * argument.
     */
    public ArrayList<MedicalRecord_Affix> getMedAffixsByCursor(Cursor cursor, String ctUid) {
        ArrayList<MedicalRecord_Affix> medicalRecord_Afixs = new ArrayList<MedicalRecord_Affix>();
        while (cursor.moveToNext()) {
            MedicalRecord_Affix medicalRecord_Afix = new MedicalRecord_Affix();
            medicalRecord_Afix.setChartTimelineUid(ctUid);
            medicalRecord_Afix.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            medicalRecord_Afix.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicalRecord_Afix.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            medicalRecord_Afix.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            medicalRecord_Afix.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
            medicalRecord_Afix.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
            medicalRecord_Afix.setFiletype(cursor.getString(cursor.getColumnIndex("filetype")));
            // An empty stored path is replaced with a placeholder, e.g. "" becomes
            // IOUtils.getExternalDirForRecord() + "/nofiles.txt", so callers always receive a file
            // location.
            if (cursor.getString(cursor.getColumnIndex("filepath")).equals("")) {
                medicalRecord_Afix.setFilepath(IOUtils.getExternalDirForRecord() + "/nofiles.txt");
            } else {
                medicalRecord_Afix.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
            }
            medicalRecord_Afix.setTimetag(cursor.getString(cursor.getColumnIndex("timetag")));
            medicalRecord_Afix.setFiletitle(cursor.getString(cursor.getColumnIndex("filetitle")));
            medicalRecord_Afix.setFiledescription(cursor.getString(cursor.getColumnIndex("filedescription")));
            medicalRecord_Afix.setFilenumorder(cursor.getString(cursor.getColumnIndex("filenumorder")));
            medicalRecord_Afix.setTimelength(cursor.getString(cursor.getColumnIndex("timelength")));
            medicalRecord_Afix.setResolutionsize(cursor.getString(cursor.getColumnIndex("resolutionsize")));
            medicalRecord_Afix.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
            medicalRecord_Afix.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
            medicalRecord_Afix.setAttachtag(cursor.getString(cursor.getColumnIndex("attachtag")));
            medicalRecord_Afix.setAttachtype(cursor.getString(cursor.getColumnIndex("attachtype")));
            medicalRecord_Afix.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
            medicalRecord_Afix.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
            medicalRecord_Afix.setAttachmentuploadstatus(cursor.getString(cursor.getColumnIndex("attachmentuploadstatus")));
            medicalRecord_Afix.setOcrstatus(cursor.getString(cursor.getColumnIndex("ocrstatus")));
            medicalRecord_Afix.setOcrType(cursor.getInt(cursor.getColumnIndex("ocrtype")));
            medicalRecord_Afix.setOcrreason(cursor.getString(cursor.getColumnIndex("ocrreason")));
            medicalRecord_Afix.setOcrstatusreadtime(cursor.getString(cursor.getColumnIndex("ocrstatusreadtime")));
            medicalRecord_Afix.setOriginalUid(cursor.getString(cursor.getColumnIndex("originaluid")));
            medicalRecord_Afixs.add(medicalRecord_Afix);
        }
        return medicalRecord_Afixs;
    }


    public ArrayList<MedicalRecord_Affix> findAllAffixInEa(String uid, String medicalRecordUid) {
        // The subquery collects attachuid values linked to this event and medical record with
        // status '1'. The outer query keeps active attachments whose type is not 'text', oldest
        // createtime first.
        String sql = "SELECT * FROM medicalrecord_affix WHERE uid IN( SELECT attachuid FROM event_attach_r WHERE eventuid=? AND medicalrecorduid=? AND status='1') AND status='1' and fileType !='text'  ORDER BY createtime ";
        // The event uid is passed again as ctUid, so each returned attachment carries it as its
        // chart timeline uid.
        return queryByCondition(sql, new String[]{uid, medicalRecordUid}, uid);
    }

    public ArrayList<MedicalRecord_Affix> loadAllAttachments(String medicalRecordUid) {
        String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=?";
        // All attachments of the record are returned whatever their status or type, and no chart
        // timeline uid is set on them.
        return queryAttachments(sql, new String[]{String.valueOf(medicalRecordUid)}, null);
    }


    private ArrayList<MedicalRecord_Affix> queryAttachments(String sql, String[] args, String ctUid) {
        return queryByCondition(sql, args, ctUid);
    }

    private ArrayList<MedicalRecord_Affix> queryByCondition(String sql, String[] args, String ctUid) {
        // Every call closes the helper in finally, so holding the shared lock keeps a concurrent
        // read or insert from working on a database another call is closing.
        synchronized (object) {
            Cursor cursor = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = dossierBaseHelper.getWritableDatabase();
                cursor = sqLiteDatabase.rawQuery(sql, args);
                // The finally block runs only after getMedAffixsByCursor has built the whole list,
                // so closing the cursor afterwards does not affect the returned data.
                return getMedAffixsByCursor(cursor, ctUid);
            } catch (Exception e) {
                // A failure is reported under the "load_affix" tag with its stack trace. The
                // method then falls through and returns an empty list, so callers cannot tell an
                // error from no rows.
                MedChartDataAnalyzerHelper.trackPreUpload("load_affix", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(sqLiteDatabase);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return new ArrayList<>();
        }
    }

    public void insertMedicalRecord_Affix(MedicalRecord_Affix medicalRecord_Afix) {
        synchronized (object) {
            SQLiteDatabase sqLiteDatabase = null;
            // Runs before the database is opened, so the row is written with a user id resolved by
            // checkUserId.
            checkUserId(medicalRecord_Afix);
            try {
                sqLiteDatabase = dossierBaseHelper.getWritableDatabase();
                // Each of the 26 columns binds to the value at the same position in the array, so
                // adding or moving a column means changing both lists together. The id column is
                // not written here.
                sqLiteDatabase.execSQL("insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{medicalRecord_Afix.getUid(), medicalRecord_Afix.getUserid(), medicalRecord_Afix.getMedicalrecorduid(), medicalRecord_Afix.getFilesize(), medicalRecord_Afix.getFiletype(), medicalRecord_Afix.getFilepath(), medicalRecord_Afix.getTimetag(), medicalRecord_Afix.getFiletitle(), medicalRecord_Afix.getFiledescription(), medicalRecord_Afix.getFilenumorder(), medicalRecord_Afix.getTimelength(), medicalRecord_Afix.getResolutionsize(), medicalRecord_Afix.getCreatetime(), medicalRecord_Afix.getUpdatetime(), medicalRecord_Afix.getAttachtag(), medicalRecord_Afix.getAttachtype(), medicalRecord_Afix.getEditstatus(), medicalRecord_Afix.getUploadstatus(), medicalRecord_Afix.getAttachmentuploadstatus(), medicalRecord_Afix.getIsocr(), medicalRecord_Afix.getOcrstatus(), medicalRecord_Afix.getOcrType(), medicalRecord_Afix.getOcrreason(), medicalRecord_Afix.getOcrstatusreadtime(), medicalRecord_Afix.getStatus(), medicalRecord_Afix.getOriginalUid()});
            } catch (Exception e) {
                // Insert errors are only printed and never rethrown, so the caller gets no sign
                // that the row was not stored.
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(sqLiteDatabase);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Fills a blank user id in two steps. It first asks MedicalRecordDao for the owner of the
     * attachment's medical record, then falls back to the current user. For example, with a blank
     * userid and a blank lookup result, the attachment ends up with
     * UserSystemUtil.getCurrentUserId().
     */
    private void checkUserId(MedicalRecord_Affix attachment) {
        if (StringUtils.isBlank(attachment.getUserid())) {
            attachment.setUserid(MedicalRecordDao.getInstance().findUserId(attachment.getMedicalrecorduid()));
        }
        if (StringUtils.isBlank(attachment.getUserid())) {
            attachment.setUserid(UserSystemUtil.getCurrentUserId());
        }
    }
}
