/*
 * Stores recorded-video records in the local SQLite table recordVideo and reads them back grouped
 * by upload state. Each public method opens a database from the helper, runs its statements and
 * closes it, so no connection is held between calls. Inserts replace any row with the same url,
 * and url is the only key the single-row updates use. Both select overloads build a query scoped
 * to the current user from UserCenterUtil and pass the cursor to setVideoList. That method sorts
 * the rows into three lists, writes back missing projectId values, and removes rows and files
 * marked -1. The count methods count rows with status above 1 under different filters, and they
 * print exceptions instead of throwing them.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obleren.base.utils.UserCenterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordVideoDao {
    /**
     * Kept so the current user id can be read through UserCenterUtil each time a query is built.
     */
    private Context context;
    private SQLiteOpenHelper helper;

    /**
     * Raising this number makes SQLiteOpenHelper call the helper's upgrade path the next time the
     * database opens.
     */
    private static int RECORD_VIDEO_DB_VERSION = 5;

    public RecordVideoDao(Context context) {
        this.context = context;
        helper = new RecordVideoSQLiteOpenHelper(context, "recorder_video.db", null, RECORD_VIDEO_DB_VERSION);
    }

    /**
     * Deleting first makes url behave as a unique key, so inserting the same url twice leaves one
     * row with the newer values. The delete and the insert run on separate connections, not in one
     * transaction.
     */
    public void insert(VideoModel model) {
        delete(model.getUrl());
        // The order must match the twelve columns named in the insert below. getSource is written
        // to the projectId column, and getVideoModel later reads that column back into source.
        Object[] para = {model.getUrl(), model.getPptId(), model.getTitle(),
                model.getUserId(), model.getStatus(), model.getCreateTime(),
                model.getFileSize(), model.getPageRecordTime(),
                model.getContextId(), model.getContextType(), model.getOwner(),
                model.getSource()};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into recordVideo (url,pptId,title,userId,status,createTime,filesize,pageRecordTime," +
                "contextId,contextType,owner,projectId) values(?,?,?,?,?,?,?,?,?,?,?,?)", para);
        db.close();
    }

    /**
     * Removes every row with this url. The video file on disk is left as it is.
     */
    public void delete(String url) {
        String sql = "delete from recordVideo where url= ? ";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{url});
        db.close();
    }

    /**
     * The single-row updates match on url only, not on userId. A url with no row changes nothing.
     */
    public void updateStatus(String url, int status) {
        String sql = "update recordVideo  set status= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{status, url});
        db.close();
    }

    public void updateOwner(String url, String owner) {
        String sql = "update recordVideo  set owner= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{owner, url});
        db.close();
    }

    public void updateProjectId(String url, String projectId) {
        String sql = "update recordVideo  set projectId= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{projectId, url});
        db.close();
    }

    public void updateContext(String url, String contextId, String contextType) {
        String sql = "update recordVideo  set contextId= ?, contextType= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{contextId, contextType, url});
        db.close();
    }

    public void updateVid(String url, String vid) {
        String sql = "update recordVideo  set vid= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{vid, url});
        db.close();
    }

    public void updateTitle(String url, String title) {
        String sql = "update recordVideo  set title= ? where url= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, new Object[]{title, url});
        db.close();
    }

    /**
     * Sets the status only for the current user's rows whose url is in models. A null or empty
     * list returns without opening the database.
     */
    public void updateStatus(List<VideoModel> models, int status) {
        StringBuffer sb = new StringBuffer(
                "update recordVideo  set status= " + status
                        + " where userId= " + UserCenterUtil.getUserId(context)
                        + " ");
        if (models != null && models.size() > 0) {
            List<Object> args = new ArrayList<>();
            sb.append(" and url in( ");
            for (VideoModel model : models) {
                // Each model appends " ? ,", so two models give " ? , ? ,". The deleteCharAt below
                // drops the last comma, leaving " ? , ? " before the closing parenthesis.
                sb.append(" ? ,");
                args.add(model.getUrl());
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") ");
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sb.toString(), args.toArray());
            db.close();
        }
    }

    /**
     * Fills lists[0] with rows of status 0, lists[2] with rows whose upload is running, and
     * lists[1] with the rest, newest createTime first. The passed array is reused if it has at
     * least three slots, but its lists are always replaced, so earlier contents are lost. Callers
     * must use the returned array when they passed null or a short array.
     */
    public List<VideoModel>[] select(List<VideoModel>[] lists, String projectId, String contextId, String contextType) {
        if (lists == null || lists.length < 3) {
            lists = new List[3];
        }
        lists[0] = new LinkedList<>();
        lists[1] = new LinkedList<>();
        lists[2] = new LinkedList<>();

        // Without a contextId, the query returns the current user's rows together with any row
        // that has this projectId.
        String sql = "select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize," +
                "pageRecordTime,contextId,contextType,owner," +
                "projectId from recordVideo where userId= " + UserCenterUtil.getUserId(context) + " or projectId=? order by createTime desc";
        // String.valueOf turns a null projectId into the text "null", which then matches only rows
        // holding that literal text.
        String[] args = {String.valueOf(projectId)};
        // With a contextId, a row must belong to the user, match this context or have no
        // contextType, and carry this projectId.
        if (!TextUtils.isEmpty(contextId)) {
            sql = "select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize," +
                    "pageRecordTime,contextId,contextType,owner," +
                    "projectId from recordVideo where (userId= " + UserCenterUtil.getUserId(context) + " and ((contextId=? and contextType=?)  or  contextType is null)) and projectId=? order by createTime desc";
            args = new String[]{contextId, String.valueOf(contextType), String.valueOf(projectId)};
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            setVideoList(lists, cursor, projectId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return lists;
    }

    /**
     * Works like the overload above, except that the project filter also accepts rows whose pptId
     * is in pptIds. Any exception is printed, and the lists are returned as filled up to that
     * point.
     */
    public List<VideoModel>[] select(List<VideoModel>[] lists, List<String> pptIds, String projectId, String contextId, String contextType) {
        if (lists == null || lists.length < 3) {
            lists = new List[3];
        }
        lists[0] = new LinkedList<>();
        lists[1] = new LinkedList<>();
        lists[2] = new LinkedList<>();

        try {
            List<String> args = new ArrayList<>();
            StringBuffer sb = new StringBuffer(
                    "select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize," +
                            "pageRecordTime,contextId,contextType,owner," +
                            "projectId from recordVideo where userId= " + UserCenterUtil.getUserId(context));

            if (!TextUtils.isEmpty(contextId)) {
                sb = new StringBuffer("select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize," +
                        "pageRecordTime,contextId,contextType,owner," +
                        "projectId from recordVideo where (userId=" + UserCenterUtil.getUserId(context) + " and ((contextId=? and contextType=?) or  contextType is null))");
                args.add(contextId);
                args.add(String.valueOf(contextType));
            }

            // This opening parenthesis groups projectId with the pptId alternatives, so the OR
            // stays inside the user and context condition. It is closed just before the order by.
            sb.append(" and (projectId=?");
            args.add(String.valueOf(projectId));
            if (pptIds != null && pptIds.size() > 0) {
                sb.append(" or pptId in( ");
                for (String pptId : pptIds) {
                    sb.append(" ?,");
                    args.add(String.valueOf(pptId));
                }
                // For pptIds a and b, the filter reads projectId=? or pptId in(?, ?), with the
                // arguments projectId, a, b following any context arguments.
                sb.deleteCharAt(sb.length() - 1);
                sb.append(" ) ");
            }
            sb.append(" ) ").append(" order by createTime desc ");

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
                setVideoList(lists, cursor, projectId);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Files each row into one of the three lists, and collects urls to update or delete once the
     * cursor has been read to the end. A null cursor leaves the lists empty.
     */
    private void setVideoList(List<VideoModel>[] lists, Cursor cursor, String projectId) {
        if (cursor == null)
            return;
        List<String> backfill = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        while (cursor.moveToNext()) {//使游标移向下一行
            // Column 14 is projectId. A row gets the given projectId written back after the loop
            // when this column is empty, or when it holds the text "null" and a projectId was
            // given.
            if (TextUtils.isEmpty(cursor.getString(14)) || (cursor.getString(14).equals("null") && !TextUtils.isEmpty(projectId))) {
                backfill.add(cursor.getString(0));
            }
            VideoModel model = getVideoModel(cursor, projectId);

            // Status 0 is checked before a running upload, and a running upload before -1. So a -1
            // row that is still uploading stays in lists[2] and is not removed.
            if (model.getStatus() == 0) {
                lists[0].add(model);
            } else if (VideoUploadTasks.isVideoUploading(model.getUrl())) {
                lists[2].add(model);
            } else if (-1 == model.getStatus()) {
                File file = new File(model.getUrl());
                removed.add(model.getUrl());
                if (file.exists()) {
                    file.delete();
                }
            } else {
                lists[1].add(model);
            }
        }
        // The writes run after the loop, so they never change rows while the cursor is still
        // reading them.
        for (String url : backfill) {
            updateProjectId(url, projectId);
        }
        for (String url : removed) {
            delete(url);
        }
    }

    /**
     * The indexes follow the column order of both select queries. The projectId column becomes
     * source, and falls back to the projectId argument when it is empty.
     */
    private VideoModel getVideoModel(Cursor cursor, String projectId) {
        return new VideoModel()
                .setUrl(cursor.getString(0))
                .setPptId(cursor.getString(1))
                .setTitle(cursor.getString(2))
                .setUserId(cursor.getInt(3))
                .setStatus(cursor.getInt(4))
                .setVid(cursor.getString(5))
                .setCreateTime(cursor.getLong(6))
                .setUploadTime(cursor.getLong(7))
                .setVideoTime(cursor.getLong(8))
                .setFileSize(cursor.getLong(9))
                .setPageRecordTime(cursor.getString(10))
                .setContextId(cursor.getString(11))
                .setContextType(cursor.getString(12))
                .setOwner(cursor.getString(13))
                .setSource(!TextUtils.isEmpty(cursor.getString(14)) ? cursor.getString(14) : projectId);
    }

    /**
     * Counts the current user's rows with status greater than 1. The result is 0 when no row is
     * read or when the query throws before the count is read.
     */
    public int getUploadedVideoByUser() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(1) from recordVideo where status>1 and userId= " + UserCenterUtil.getUserId(context);
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Gives the same count, limited to rows whose pptId is in ppts. A null or empty list returns 0
     * without opening the database.
     */
    public int getUploadedVideoByUser(List<String> ppts) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            StringBuffer sb = new StringBuffer(
                    "select count(1) from recordVideo where status>1 and userId= " + UserCenterUtil.getUserId(context) + " ");
            if (ppts != null && ppts.size() > 0) {
                List<String> args = new ArrayList<>();
                sb.append(" and pptId in( ");
                for (String ppt : ppts) {
                    sb.append(" ? ,");
                    args.add(String.valueOf(ppt));
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(" ) ");
                db = helper.getReadableDatabase();
                cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                db.close();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Counts the user's rows with status above 1 and a pptId in ppts, plus the rows with this
     * projectId under the same status and user match. When ppts is null or empty, the first group
     * has no pptId filter and counts all of the user's rows with status above 1.
     */
    public int getUploadedVideoByUser(String projectId, List<String> ppts) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            List<String> args = new ArrayList<>();
            StringBuffer sb = new StringBuffer(
                    "select count(1) from recordVideo where (status>1 and userId= " + UserCenterUtil.getUserId(context));
            if (ppts != null && ppts.size() > 0) {
                sb.append(" and pptId in( ");
                for (String pptId : ppts) {
                    sb.append(" ? ,");
                    args.add(String.valueOf(pptId));
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(" ) ");
            }
            // A row of the project counts too, under the same status and user match.
            sb.append(" ) ").append(" or (projectId=? and status>1 and userId=?)");
            // The arguments are added in placeholder order: any pptIds first, then projectId, then
            // the user id as a string.
            args.add(String.valueOf(projectId));
            args.add(String.valueOf(UserCenterUtil.getUserId(context)));

            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Counts the user's rows with status above 1 that match the context or have no contextType,
     * and whose projectId matches or whose pptId is in pptIds. A null contextId or contextType is
     * bound as the text "null", so it matches only that literal text.
     */
    public int getUploadedVideoByContext(List<String> pptIds, String contextId, String contextType, String projectId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<>();
            StringBuffer sb = new StringBuffer("select count(1) from recordVideo where (status>1 and "
                    + "userId= " + UserCenterUtil.getUserId(context) + " "
                    + "and ((contextId=? and contextType=?)"
                    + " or contextType is null))");
            args.add(String.valueOf(contextId));
            args.add(String.valueOf(contextType));
            // The second group mirrors the select overload. With two pptIds it reads projectId=?
            // or pptId in(?, ?) inside one parenthesis, which the append below closes.
            sb.append("and (projectId=?");
            args.add(String.valueOf(projectId));
            if (pptIds != null && pptIds.size() > 0) {
                sb.append(" or pptId in( ");
                for (String ppt : pptIds) {
                    sb.append(" ? ,");
                    args.add(String.valueOf(ppt));
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(" ) ");
            }
            sb.append(" ) ").append(" ");

            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));

            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }
}
