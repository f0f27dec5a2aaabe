/*
 * Stores and reads the timeline entries of medical records in the chart_timeline table through one
 * lazily created singleton that owns a single DossierBaseHelper. Writes are built as SQL plus bind
 * arguments and passed to ChartTimelineExcuteSql, while queries run their own cursor loop and turn
 * each row into an entity with getTimelineByCusor. Every database method except getInstance holds
 * the same static lock, opens the database, and closes both the database and the helper in its
 * finally block, so no connection stays open between calls. Deletion is soft: a row gets status
 * '0', and the "usable" queries filter on status '1'. Edits and deletes set uploadstatus to '0',
 * and findModifiedChart_Timeline returns every row whose uploadstatus is neither 1 nor 21.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

/**
 * 电子病历时间线数据库操作
 */
public class Chart_TimelineDao
{
    /**
     * Volatile, so a thread that reads a non-null value in the unlocked check of getInstance sees
     * a fully constructed object.
     */
    private static volatile Chart_TimelineDao instance;
    /**
     * Shared by every method and closed at the end of each operation in the finally blocks, so
     * each call opens the database afresh.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Static lock taken around every read and write, so one thread's closing of the shared helper
     * in a finally block cannot happen in the middle of another thread's statement or cursor loop.
     */
    private final static Object object = new Object();

    private Chart_TimelineDao(Context context)
    {
        // The context comes from getInstance and is always the application object, never an
        // activity.
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    public static Chart_TimelineDao getInstance()
    {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two racing threads from both constructing one.
        if (instance == null)
        {
            synchronized (Chart_TimelineDao.class)
            {
                if (instance == null)
                {
                    instance = new Chart_TimelineDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 新增 timeline
     *
     * @param chart_Timeline :实体类
     */
    public void insertChart_Timeline(Chart_Timeline chart_Timeline)
    {
        String itemnumorder = chart_Timeline.getItemnumorder();
        // A null or empty order is stored as "0", the same default that getTimelineByCusor and
        // cleanDirtyChart_Timeline apply, so that the itemnumorder sort never meets blank values
        // from this path.
        if (TextUtils.isEmpty(itemnumorder))
        {
            itemnumorder = "0";
        }

        // The thirteen placeholders are bound in the order of the column list; id, actioncode,
        // eventcode and itemtitle are not written here and get whatever the table gives them.
        // Failures are swallowed inside ChartTimelineExcuteSql, so the caller cannot tell whether
        // the row was stored.
        ChartTimelineExcuteSql(
                "insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{chart_Timeline.getUid(), chart_Timeline.getMedicalrecorduid(), chart_Timeline.getItemcontent(),
                        chart_Timeline.getItemtag(), chart_Timeline.getItemtype(), chart_Timeline.getItemdate(), chart_Timeline.getCreator(),
                        chart_Timeline.getCreatetime(), chart_Timeline.getUpdatetime(), itemnumorder, chart_Timeline.getEditstatus(),
                        chart_Timeline.getUploadstatus(), chart_Timeline.getStatus()});

    }

    /**
     * 执行sql语句
     *
     * @param sql :sql语句
     * @param obj :对象数组
     */
    private void ChartTimelineExcuteSql(String sql, Object[] obj)
    {
        // The same lock as the queries, so a write never runs while another method holds or closes
        // the database.
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // A null argument array takes the plain execSQL path, which
                // cleanDirtyChart_Timeline relies on because its statement has no placeholders.
                if (obj != null)
                {
                    db.execSQL(sql, obj);
                }
                else
                {
                    db.execSQL(sql);
                }
            }
            catch (Exception ex)
            {
                // The error is only printed; the statement is lost and the caller carries on as if
                // it had succeeded.
                ex.printStackTrace();
            }
            finally
            {
                // Both the database and the helper are closed whether the statement succeeded or
                // failed.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }

    }

    /**
     * 查询全部修改过的chart_timeline
     *
     * @return 数据库满足条件的chart_timeline记录的list集合，出错时为null
     */
    public ArrayList<Chart_Timeline> findModifiedChart_Timeline(String medicalRecordUid)
    {
        synchronized (object)
        {
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // Selects rows of the record whose uploadstatus is anything other than 1 or 21,
                // such as the '0' written by setChartTimelineChanged and deleteChartTimeline.
                // There is no status filter, so soft-deleted rows are returned too. String.valueOf
                // turns a null uid into the text "null".
                cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where medicalrecorduid=?"
                        + " and uploadstatus not in (1,21)", new String[]{String.valueOf(medicalRecordUid)});

                while (cursor.moveToNext())
                {
                    Chart_Timeline chart_Timeline = getTimelineByCusor(cursor);
                    chart_Timelines.add(chart_Timeline);
                }
            }
            catch (Exception e)
            {
                // Unlike the other finders, a failure is reported through trackPreUpload and null
                // is returned instead of a partial list, so a caller can tell a failed read from a
                // record with no modified rows.
                MedChartDataAnalyzerHelper.trackPreUpload("load_chart_timeline", "", Log.getStackTraceString(e));
                return null;
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chart_Timelines;
        }
    }

    /**
     * 查询全部可用的数据记录
     *
     * @param medicalRecordUid 病历本的uid
     * @return 数据库满足条件的chart_timeline记录集合
     */
    public ArrayList<Chart_Timeline> findAllGroup_Attachtype(String medicalRecordUid, boolean flag)
    {
        synchronized (object)
        {
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            // A null or empty uid returns an empty list without opening the database.
            if (medicalRecordUid == null || medicalRecordUid.equals(""))
            {
                return chart_Timelines;
            }
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // Both orders put rows with a higher itemnumorder first. Within equal
                // itemnumorder, flag true gives the latest itemdate first and flag false the
                // earliest. For example, two rows with order "0" and itemdates d1 < d2 come back
                // as d2, d1 when flag is true and as d1, d2 when it is false; createtime breaks
                // ties on the same date in the same direction.
                if (flag)
                {
                    cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC", new String[]{medicalRecordUid});
                }
                else
                {
                    cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate ASC,createtime ASC", new String[]{medicalRecordUid});
                }
                while (cursor.moveToNext())
                {
                    Chart_Timeline chart_Timeline = getTimelineByCusor(cursor);
                    chart_Timelines.add(chart_Timeline);
                }
            }
            catch (Exception e)
            {
                // On failure the rows read so far are still returned, so a partly filled list
                // looks the same as a complete one.
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chart_Timelines;
        }
    }

    /**
     * Reads the cursor's current row by column name, so the query must return every column read
     * here (the finders use SELECT *); the caller moves and closes the cursor.
     */
    private Chart_Timeline getTimelineByCusor(Cursor cursor)
    {
        Chart_Timeline chart_Timeline = new Chart_Timeline();
        String itemNumOrder = cursor.getString(cursor.getColumnIndex("itemnumorder"));
        chart_Timeline.setItemnumorder(itemNumOrder);
        // Null or blank text, including whitespace-only text because of the trim, becomes "0"; for
        // example "  " is read as "0".
        if (chart_Timeline.getItemnumorder() == null || chart_Timeline.getItemnumorder().trim().equals(""))
        {
            chart_Timeline.setItemnumorder("0");
        }
        chart_Timeline.setId(cursor.getInt(cursor.getColumnIndex("id")));
        chart_Timeline.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        chart_Timeline.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
        chart_Timeline.setItemcontent(cursor.getString(cursor.getColumnIndex("itemcontent")));
        chart_Timeline.setItemtag(cursor.getString(cursor.getColumnIndex("itemtag")));
        chart_Timeline.setItemtype(cursor.getString(cursor.getColumnIndex("itemtype")));
        chart_Timeline.setItemdate(cursor.getString(cursor.getColumnIndex("itemdate")));
        chart_Timeline.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        chart_Timeline.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
        chart_Timeline.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
        chart_Timeline.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
        chart_Timeline.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
        chart_Timeline.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        chart_Timeline.setActioncode(cursor.getString(cursor.getColumnIndex("actioncode")));
        chart_Timeline.setEventcode(cursor.getString(cursor.getColumnIndex("eventcode")));
        chart_Timeline.setItemtitle(cursor.getString(cursor.getColumnIndex("itemtitle")));

        return chart_Timeline;
    }

    /**
     * 根据uid查找可用的chart_timeline实体类
     *
     * @param uid :时间线的uid
     * @return 时间线实体类
     */
    public Chart_Timeline findChart_Timeline(String uid)
    {
        synchronized (object)
        {
            Chart_Timeline chart_Timeline = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // Only usable rows match, so a soft-deleted uid gives null; if several usable rows
                // share the uid, the first one the cursor yields is returned.
                cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where status ='1' and uid=?", new String[]{uid});
                if (cursor.moveToNext())
                {
                    chart_Timeline = getTimelineByCusor(cursor);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chart_Timeline;
        }
    }

    /**
     * 不过滤状态，根据uid查找chart_timeline实体类
     *
     * @param uid :时间线的uid
     * @return 时间线实体类
     */
    public Chart_Timeline noUserfindChart_Timeline(String uid)
    {
        synchronized (object)
        {
            Chart_Timeline chart_Timeline = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // There is no status filter, so soft-deleted rows are found as well.
                cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where uid=?", new String[]{uid});
                // Each matching row overwrites the previous one, so the last row the cursor yields
                // is returned; null if none match or the query fails.
                while (cursor.moveToNext())
                {
                    chart_Timeline = getTimelineByCusor(cursor);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chart_Timeline;
        }
    }

    /**
     * 根据uid获取id，不过滤状态
     *
     * @param uid :时间线的uid
     * @return 时间线id
     */
    public String findId(String uid)
    {
        synchronized (object)
        {
            String id = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // Only the id column is selected and read as text; as with
                // noUserfindChart_Timeline, the last matching row wins and the result is null when
                // none match.
                cursor = db.rawQuery("SELECT id FROM " + "chart_timeline where uid=?", new String[]{uid});
                while (cursor.moveToNext())
                {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return id;
        }
    }

    /**
     * 更新时间线
     */
    public void updateChart_Timeline(Chart_Timeline chart_Timeline, String uid)
    {
        // An empty order is filled in on the passed entity itself before binding, so the caller's
        // object is changed.
        if (TextUtils.isEmpty(chart_Timeline.getItemnumorder()))
        {
            chart_Timeline.setDefaultItemnumorder();
        }
        // The row is chosen by the uid argument, not by the entity's own uid. Creator, createtime,
        // editstatus and medicalrecorduid are left as they were.
        ChartTimelineExcuteSql(
                "update chart_timeline set itemdate=?,"
                        + "itemtype=?, itemtag=?,"
                        + "itemnumorder=?,itemcontent=?,"
                        +"uploadstatus=?,updatetime=?,status=? "
                        + "WHERE uid = ?",
                new Object[]{chart_Timeline.getItemdate(), chart_Timeline.getItemtype(), chart_Timeline.getItemtag(),
                        chart_Timeline.getItemnumorder(), chart_Timeline.getItemcontent(),
                        chart_Timeline.getUploadstatus(),chart_Timeline.getUpdatetime(),chart_Timeline.getStatus(),
                        uid});
    }

    /**
     * 将所有脏数据itemNumOrder置为零
     */
    public void cleanDirtyChart_Timeline()
    {
        // Normalises existing rows to the same "0" default used on insert and read; rows that
        // already have an order are untouched.
        String sql = "update chart_timeline set itemnumorder='0' WHERE itemnumorder = '' or itemnumorder is NULL";
        ChartTimelineExcuteSql(sql, null);
    }

    /**
     * 删除指定数据库数据，即更改状态为不可用
     */
    public void deleteChartTimeline(String uid)
    {
        // Soft delete: status '0' hides the row from every status='1' query, and uploadstatus '0'
        // makes findModifiedChart_Timeline still return it.
        String sql = "update chart_timeline set status='0',editstatus='0',uploadstatus='0' WHERE uid = ?";
        ChartTimelineExcuteSql(sql, new String[]{uid});
    }


    // 根据MedicalrecordUid查找可用的时间线，按itemnumorder、itemdate、createtime倒序
    public ArrayList<Chart_Timeline> findAttachMedicalrecorduid(String MedicalrecordUid)
    {
        synchronized (object)
        {
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // The same query and order as findAllGroup_Attachtype with flag true, but there is
                // no guard for a null or empty uid; a null uid is bound as the text "null".
                cursor = db.rawQuery("SELECT * FROM " + "chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC", new String[]{String.valueOf(MedicalrecordUid)});
                while (cursor.moveToNext())
                {
                    Chart_Timeline chart_Timeline = getTimelineByCusor(cursor);
                    chart_Timelines.add(chart_Timeline);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chart_Timelines;
        }
    }


    /**
     * Marks one row as edited by resetting editstatus and uploadstatus to '0' and stamping
     * updatetime with the current time from TimeUtil, which puts it into the results of
     * findModifiedChart_Timeline.
     */
    public void setChartTimelineChanged(String uid)
    {
        String sql = "update chart_timeline set editstatus='0',uploadstatus='0',updatetime = ? WHERE uid = ?";
        ChartTimelineExcuteSql(sql, new String[]{TimeUtil.gettimeYMDkkms(),uid});
    }

    /**
     * 批量更新指定病历下所有Chart_Timeline的uploadstatus
     */
    public void updateUploadStatus(String medicalRecordUid, String status)
    {
        // Applies to every row of the record, whatever its status, including soft-deleted ones.
        String sql = "update chart_timeline set uploadstatus= ? WHERE medicalrecorduid = ?";
        ChartTimelineExcuteSql(sql, new String[]{status,medicalRecordUid});
    }

    /**
     * 新增录入电子病历时间线
     *
     * @param chart_TimelineList :实体类列表
     */
    public void insertTimelines(ArrayList<Chart_Timeline> chart_TimelineList)
    {
        // The lock is held for the whole batch, so no other method of this class can touch the
        // database until every row is written or rolled back.
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // All rows are written in one transaction, so they are committed together only if
                // the loop finishes.
                db.beginTransaction();
                // A null list throws here; the exception is caught below, and nothing is inserted.
                for (Chart_Timeline chart_Timeline : chart_TimelineList)
                {
                    // Entities flagged as deleted are skipped rather than stored with a deleted
                    // status.
                    if(chart_Timeline.isDeleted())
                    {
                        continue;
                    }

                    String itemnumorder = chart_Timeline.getItemnumorder();
                    // Applies the same "0" default as insertChart_Timeline.
                    if (TextUtils.isEmpty(itemnumorder))
                    {
                        itemnumorder = "0";
                    }

                    db.execSQL(
                            "insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{chart_Timeline.getUid(), chart_Timeline.getMedicalrecorduid(), chart_Timeline.getItemcontent(),
                                    chart_Timeline.getItemtag(), chart_Timeline.getItemtype(), chart_Timeline.getItemdate(), chart_Timeline.getCreator(),
                                    chart_Timeline.getCreatetime(), chart_Timeline.getUpdatetime(), itemnumorder, chart_Timeline.getEditstatus(),
                                    chart_Timeline.getUploadstatus(), chart_Timeline.getStatus()});
                }
                db.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // The transaction is ended here whenever the database was opened. If any row failed,
                // setTransactionSuccessful was never reached, so the whole batch rolls back and no
                // row of the list is kept.
                if (db != null)
                {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
