/*
 * Creates and migrates the SQLite table of recorded videos. On first creation it makes the table
 * with every current column, then copies any videos returned by VideoUploadUtils.getRecordvideo
 * into it as failed uploads. On an upgrade it runs the column-adding statements for each version
 * step between the old and new version, in ascending order. The version-to-statements map is built
 * at the start of each onUpgrade and read by execSQLForVersion, so that helper must only be called
 * afterwards.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.netease.cloud.nos.android.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

public class RecordVideoSQLiteOpenHelper extends SQLiteOpenHelper {

public static final String DATABASE_NAME = "recorder_video.db";

public static final String TABLE_RECORD_VIDEO = "recordVideo";


/**
 * url is the primary key, so each local video file has at most one row; the created table already
 * includes every column that the upgrade statements add.
 */
public static final String CREATE_RECORD_VIDEO = ("CREATE TABLE IF NOT EXISTS " +
        TABLE_RECORD_VIDEO+" (url text primary key, pptId text, title text, userId integer, status integer, vid text, " +
                "createTime integer, uploadTime integer, videoTime integer, "
                + "fileSize integer, pageRecordTime text, contextId text, contextType text, owner text," +
                "projectId text)");

/**
 * Filled in onUpgrade only; holds, per target version, the ALTER statements that bring the table
 * to that version.
 */
private SparseArray<List<String>> versionAndScripts;

public RecordVideoSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
}

    public RecordVideoSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(CREATE_RECORD_VIDEO);
        try {
            // Any exception from here on, including a failing insert, is caught and printed, so
            // the table still exists afterwards, possibly empty.
            List<VideoModel> videoModelList =VideoUploadUtils.getRecordvideo();
            if(videoModelList == null){
                return;
            }
            // All imported videos go into one multi-row insert, and only url, pptId, title,
            // userId, status, createTime and file size are filled.
            StringBuffer sb = new StringBuffer("insert into "+TABLE_RECORD_VIDEO+" (url,pptId,title,userId,status," +
                    "createTime,filesize) values");
            for (VideoModel videoModel:videoModelList){
                // Text values are quoted and escaped by sqlEscapeString; numbers are concatenated
                // as they are, so a null createTime or fileSize becomes the SQL literal null.
                // Every imported row gets status VIDEO_STATUS_UPLOAD_FAILED (2).
                String text ="("+DatabaseUtils.sqlEscapeString(String.valueOf(videoModel.getUrl()))+","
                        +DatabaseUtils.sqlEscapeString(String.valueOf(videoModel.getPptId()))+","
                        +DatabaseUtils.sqlEscapeString(String.valueOf(videoModel.getTitle()))+","
                        +videoModel.getUserId()+","
                        +VideoModel.VIDEO_STATUS_UPLOAD_FAILED+","+videoModel.getCreateTime()+","+videoModel.getFileSize()+"),";
                sb.append(text);
            }
            // Drops the trailing comma after the last value group.
            sb.deleteCharAt(sb.length()-1);
            String sql = sb.toString();
            sql.toString();
            sqLiteDatabase.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        versionAndScripts = new SparseArray<List<String>>();

        //版本1添加字段pageRecordTime
        versionAndScripts.put(1, Arrays.asList("Alter table " + TABLE_RECORD_VIDEO + " add column pageRecordTime TEXT "));
        //版本4添加字段contextType，contextId，owner
        versionAndScripts.put(4, Arrays.asList(
                "Alter table " + TABLE_RECORD_VIDEO + " add column contextId TEXT ",
                "Alter table " + TABLE_RECORD_VIDEO + " add column contextType TEXT ",
                "Alter table " + TABLE_RECORD_VIDEO + " add column owner TEXT "
        ));
        versionAndScripts.put(5, Arrays.asList( "Alter table " + TABLE_RECORD_VIDEO + " add column projectId TEXT "));

        // Steps one version at a time; for oldVersion 3 and newVersion 5 it runs the statements
        // for 4, then those for 5.
        int curVersion = oldVersion;
        while (curVersion < newVersion) {
            curVersion++;
            LogUtil.d("onUpgrade", "currentVersion = " + curVersion);
            LogUtil.d("onUpgrade", "newVersion = " + newVersion);
            execSQLForVersion(sqLiteDatabase, curVersion);
        }
    }

    private void execSQLForVersion(SQLiteDatabase db, int currentVersion) {
        // Versions with no entry, such as 2 or 3, add nothing.
        if (versionAndScripts.indexOfKey(currentVersion) < 0) {
            return;
        }
        List<String> list = versionAndScripts.get(currentVersion);
        for (String sql : list) {
            // Each statement is tried on its own, so one failing ALTER, for example on a column
            // that already exists, neither aborts the upgrade nor skips the statements after it.
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
