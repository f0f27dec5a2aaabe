/*
 * Stores and reads the timeline events of a medical record folder in the chart_timeline SQLite
 * table, through a lazily created singleton. Every data method takes the shared lock object, opens
 * the helper's database, runs one statement or query, and then hands the database and helper to
 * DatabaseUtil's quiet close calls, so calls from different threads run one at a time. Rows become
 * Chart_Timeline objects through getTimelineByCusor. Deletes and edits only change status,
 * editstatus and uploadstatus: the active-event queries (status '1') then drop a row, and the
 * pending-upload query (uploadstatus not 1 or 21) picks it up. A blank itemnumorder becomes "0" on
 * insert, on read and in cleanDirtyChart_Timeline.
 */
package com.welveza.followup.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.DossierBaseHelper;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.TimeUtil;

import java.util.ArrayList;

/**
 * 主要添加删除修改查找timeline事件的dao类。
 */
public class Chart_TimelineDao {

	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
	 * sees a fully built instance.
	 */
	private static volatile Chart_TimelineDao instance;
	/**
	 * Monitor shared by every data method, so a write and a query never run on the helper at the
	 * same time.
	 */
	private static final Object object = new Object();
	/**
	 * Built once from the application context and reused for every call, even though each call
	 * ends by passing it to closeHelperQuietly.
	 */
	private DossierBaseHelper dossierBaseHelper;

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from building two DAOs.
	 */
	public static Chart_TimelineDao getInstance() {
		if (instance == null) {
			synchronized (Chart_TimelineDao.class) {
				if (instance == null) {
					instance = new Chart_TimelineDao(XSLApplicationLike.getInstance());
				}
			}
		}
		return instance;
	}

	private Chart_TimelineDao(Context context) {
		dossierBaseHelper = new DossierBaseHelper(context);
	}




	/**
	 * 保存Chart_Timeline
	 */
	public void insertChart_Timeline(Chart_Timeline timeline) {
		// A null or empty itemnumorder is stored as "0", so a later ORDER BY itemnumorder never
		// meets a blank value. For example, "" is bound as "0".
		String itemnumorder = timeline.getItemnumorder();
		if (TextUtils.isEmpty(itemnumorder))
			itemnumorder = "0";
		ChartTimelineExcuteSql(
				"insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { timeline.getUid(), timeline.getMedicalrecorduid(), timeline.getItemcontent(),
						timeline.getItemtag(), timeline.getItemtype(), timeline.getItemdate(), timeline.getCreator(),
						timeline.getCreatetime(), timeline.getUpdatetime(), itemnumorder, timeline.getEditstatus(),
						timeline.getUploadstatus(), timeline.getStatus() });
	}

	/**
	 * Runs one write statement under the shared lock. With null bindArgs it uses the plain execSQL
	 * form, as cleanDirtyChart_Timeline does. Exceptions are printed and swallowed, so callers get
	 * no signal that a write failed.
	 */
	private void ChartTimelineExcuteSql(String sql, Object[] bindArgs) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = this.dossierBaseHelper.getWritableDatabase();
				if ((bindArgs != null)) {
					db.execSQL(sql, bindArgs);
				} else {
					db.execSQL(sql);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
     * 查找需要上传的chart timeline（uploadstatus不为1和21）
     * @return 出错时返回null
     */
	public ArrayList<Chart_Timeline> findModifiedChart_Timeline(String medicalrecorduid) {
		synchronized (object) {
		    SQLiteDatabase db = null;
	        Cursor cc = null;
		    ArrayList<Chart_Timeline> list = new ArrayList<Chart_Timeline>();
	        try {
	            db = dossierBaseHelper.getReadableDatabase();
	            // String.valueOf on a null String gives the text "null", so a null uid is bound as
	            // that literal rather than as SQL NULL.
	            cc = db.rawQuery("SELECT * FROM chart_timeline where medicalrecorduid=? and uploadstatus not in (1,21)", new String[] { String.valueOf(medicalrecorduid) });
	            while (cc.moveToNext()) {
	                Chart_Timeline c = getTimelineByCusor(cc);
	                list.add(c);
	            }
	        } catch (Exception e) {
	        	// On failure the stack trace goes to trackPreUpload under "load_chart_timeline".
	        	// The method then returns null, not an empty list, so callers can tell an error
	        	// from "nothing to upload".
	        	MedChartDataAnalyzerHelper.trackPreUpload("load_chart_timeline", "", Log.getStackTraceString(e));
	            return null;
	        } finally {
	            DatabaseUtil.closeDatabaseQuietly(db);
	            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
	            DatabaseUtil.closeCursorQuietly(cc);
	        }
		return list;
	}
	}

	/**
	 * 按照排序项目分组获取
	 * @param isOrderByDate true:按照日期时间倒序 false:按照日期时间正序
	 * @return ArrayList<Chart_Timeline>
	 */
	public ArrayList<Chart_Timeline> findAllGroup_Attachtype(String medicalrecorduid, boolean isOrderByDate) {
		synchronized (object) {
			ArrayList<Chart_Timeline> list = new ArrayList<Chart_Timeline>();
			// A null or empty folder uid returns the empty list without opening the database.
			if (medicalrecorduid == null || medicalrecorduid.equals("")) {
				return list;
			}
			SQLiteDatabase db = null;
			Cursor cc = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				String sql;
				// Both orderings sort by itemnumorder DESC first, so the flag only flips the date
				// and createtime order within rows that share the same itemnumorder.
				if(isOrderByDate)
					sql = "SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC";
				else
					sql = "SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate ASC,createtime ASC";

				cc = db.rawQuery(sql, new String[] { medicalrecorduid });
				while (cc.moveToNext()) {
					Chart_Timeline c = getTimelineByCusor(cc);
					list.add(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
				DatabaseUtil.closeCursorQuietly(cc);
			}
		    return list;
		}
	}

	/**
	 * 从cursor里面解析chart_timeline
	 * @param cc Cursor
	 * @return Chart_Timeline
	 */
	private Chart_Timeline getTimelineByCusor(Cursor cc) {
		// itemnumorder is read first so it can be normalized: null, empty or whitespace-only text
		// such as "  " becomes "0", matching what the insert methods store.
		Chart_Timeline chart_Timeline = new Chart_Timeline();
		chart_Timeline.setItemnumorder(cc.getString(cc.getColumnIndex("itemnumorder")));
		if (chart_Timeline.getItemnumorder() == null
				|| chart_Timeline.getItemnumorder().trim().equals("")) {
			chart_Timeline.setItemnumorder("0");
		}
		chart_Timeline.setId(cc.getInt(cc.getColumnIndex("id")));
		chart_Timeline.setUid(cc.getString(cc.getColumnIndex("uid")));
		chart_Timeline.setMedicalrecorduid(cc.getString(cc.getColumnIndex("medicalrecorduid")));
		chart_Timeline.setItemcontent(cc.getString(cc.getColumnIndex("itemcontent")));
		chart_Timeline.setItemtag(cc.getString(cc.getColumnIndex("itemtag")));
		chart_Timeline.setItemtype(cc.getString(cc.getColumnIndex("itemtype")));
		chart_Timeline.setItemdate(cc.getString(cc.getColumnIndex("itemdate")));
		chart_Timeline.setCreator(cc.getString(cc.getColumnIndex("creator")));
		chart_Timeline.setCreatetime(cc.getString(cc.getColumnIndex("createtime")));
		chart_Timeline.setUpdatetime(cc.getString(cc.getColumnIndex("updatetime")));
		chart_Timeline.setEditstatus(cc.getString(cc.getColumnIndex("editstatus")));
		chart_Timeline.setUploadstatus(cc.getString(cc.getColumnIndex("uploadstatus")));
		chart_Timeline.setStatus(cc.getString(cc.getColumnIndex("status")));
		// actioncode, eventcode and itemtitle are read here, but none of this class's insert or
		// update statements write them.
		chart_Timeline.setActioncode(cc.getString(cc.getColumnIndex("actioncode")));
		chart_Timeline.setEventcode(cc.getString(cc.getColumnIndex("eventcode")));
		chart_Timeline.setItemtitle(cc.getString(cc.getColumnIndex("itemtitle")));
		return chart_Timeline;
	}

	/**
	 * 根据uid查找
	 * @param Uid String
	 * @return Chart_Timeline
	 */
	public Chart_Timeline findChart_Timeline(String Uid) {
		synchronized (object) {
		    SQLiteDatabase db = null;
			Cursor cc = null;
		    Chart_Timeline chart_Timeline = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
			    cc = db.rawQuery("SELECT * FROM chart_timeline where status ='1' and uid=?", new String[] { Uid });
				// The loop breaks after the first row, so if several active rows share the uid,
				// only the first one returned is used.
				while (cc.moveToNext()) {
					chart_Timeline = getTimelineByCusor(cc);
				    break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
				DatabaseUtil.closeCursorQuietly(cc);
			}
		    return chart_Timeline;
		}
	}

	/**
	 * 根据uid查询chart_Timeline，不过滤status
	 * @param Uid String
	 * @return Chart_Timeline
	 */
	public Chart_Timeline noUserfindChart_Timeline(String Uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			Cursor cc = null;
		    Chart_Timeline chart_Timeline = null;
		    try {
		        db = dossierBaseHelper.getReadableDatabase();
		        // With no status filter this also finds soft-deleted rows. The loop has no break,
		        // so when several rows match, the last one read is returned.
		        cc = db.rawQuery("SELECT * FROM chart_timeline where uid=?", new String[] { Uid });
		        while (cc.moveToNext()) {
		            chart_Timeline = getTimelineByCusor(cc);
		    	}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    } finally {
		        DatabaseUtil.closeDatabaseQuietly(db);
		        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		        DatabaseUtil.closeCursorQuietly(cc);
		    }
		    return chart_Timeline;
		}
	}

	/**
	 * 根据uid查询数据id
	 */
	public String findId(String Uid) {
		synchronized (object) {
		    SQLiteDatabase db = null;
		    Cursor cc = null;
		    String id = null;
		    try {
		        db = dossierBaseHelper.getReadableDatabase();
		        cc = db.rawQuery("SELECT id FROM chart_timeline where uid=?", new String[] { Uid });
		        while (cc.moveToNext()) {
		            // The id is read as text. If no row matches, or the query fails, null is
		            // returned.
		            id = cc.getString(cc.getColumnIndex("id"));
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    } finally {
		        DatabaseUtil.closeDatabaseQuietly(db);
		        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		        DatabaseUtil.closeCursorQuietly(cc);
		    }
		    return id;
		}
	}

	/**
	 * 更新chart_Timeline事件
	 * @param timeline Chart_Timeline
	 * @param Uid timline的uid
	 */
	public void updateChart_Timeline(Chart_Timeline timeline, String Uid) {
		// Unlike the insert methods, a blank value is replaced on the passed object itself through
		// setDefaultItemnumorder before it is bound.
		String itemnumorder = timeline.getItemnumorder();
		if (TextUtils.isEmpty(itemnumorder))
			timeline.setDefaultItemnumorder();
		// Only date, type, tag, order, content, upload status, update time and status are
		// rewritten. uid, medicalrecorduid, creator, createtime and editstatus keep their stored
		// values.
		ChartTimelineExcuteSql("update chart_timeline set itemdate=?,itemtype=?, itemtag=?,itemnumorder=?,itemcontent=?,uploadstatus=?,updatetime=?,status=? WHERE uid = ?",
                new Object[] { timeline.getItemdate(), timeline.getItemtype(), timeline.getItemtag(), timeline.getItemnumorder(), timeline.getItemcontent(),
                        timeline.getUploadstatus(), timeline.getUpdatetime(), timeline.getStatus(), Uid });
	}

	/**
	 * 将空的itemnumorder更新为默认值'0'。
	 */
	public void cleanDirtyChart_Timeline() {
		// Bulk repair of rows written with a blank order, so they sort like rows inserted through
		// this class.
		ChartTimelineExcuteSql("update chart_timeline set itemnumorder='0' WHERE itemnumorder = '' or itemnumorder is NULL", null);
	}

	/**
	 * 删除 timeline.status 0 uploadstatus 0 editstatus 0
	 */
	public void deleteChartTimeline(String uid) {
		// Soft delete: status '0' hides the row from the status='1' queries. uploadstatus '0' is
		// outside (1,21), so findModifiedChart_Timeline still returns the row for upload.
		ChartTimelineExcuteSql("update chart_timeline set status='0',editstatus='0',uploadstatus='0' WHERE uid = ?", new String[] { uid });
	}

	/**
	 * 查找病历夹下所有事件
	 * @param medicalrecorduid String病例夹id
	 * @return ArrayList<Chart_Timeline>事件列表
	 */
	public ArrayList<Chart_Timeline> findAttachMedicalrecorduid(String medicalrecorduid) {
		synchronized (object) {
		    SQLiteDatabase db = null;
		    Cursor cc = null;
		    ArrayList<Chart_Timeline> list = new ArrayList<Chart_Timeline>();
		    try {
		        db = dossierBaseHelper.getReadableDatabase();
		        // Same filter and order as findAllGroup_Attachtype with isOrderByDate set to true,
		        // but with no early return for an empty uid.
		        cc = db.rawQuery("SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC", new String[] { String.valueOf(medicalrecorduid) });
		        while (cc.moveToNext()) {
		            Chart_Timeline c = getTimelineByCusor(cc);
		            list.add(c);
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    } finally {
		        DatabaseUtil.closeDatabaseQuietly(db);
		        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		        DatabaseUtil.closeCursorQuietly(cc);
		    }
		    return list;
		}
	}

	/**
	 * 将timeline的事件更新成未上传
	 * @param Uid 事件id
	 */
	public void setChartTimelineChanged(String Uid) {
		// Sets uploadstatus to '0' so findModifiedChart_Timeline picks the row up, and stamps
		// updatetime with the current time from TimeUtil.
		ChartTimelineExcuteSql("update chart_timeline set editstatus='0',uploadstatus='0',updatetime = ? WHERE uid = ?", new String[]{TimeUtil.gettimeYMDkkms(), Uid});
	}
	/**
	 * 更新上传状态
	 * @param uid 病例夹id
	 * @param status 更新状态
	 */
	public void updateUploadStatus(String uid, String status) {
		// Despite the parameter name, rows are matched on medicalrecorduid, so every event in the
		// folder gets the same upload status, deleted rows included.
		ChartTimelineExcuteSql("update chart_timeline set uploadstatus= ? WHERE medicalrecorduid = ?", new String[]{status, uid});
	}

	/**
	 * 保存事件列表到数据库
	 */
	public void insertTimelines(ArrayList<Chart_Timeline> timeline_arr) {
		synchronized (object) {
		    SQLiteDatabase db = null;
		    try {
		        db = dossierBaseHelper.getWritableDatabase();
		        // All rows go in one transaction. If any insert throws, setTransactionSuccessful
		        // is skipped and endTransaction rolls the whole batch back.
		        db.beginTransaction();
		        for (Chart_Timeline c : timeline_arr) {
		            // Events flagged as deleted are skipped, so they never reach the table from a
		            // batch insert.
		            if (c.isDeleted())
		                continue;
		            String itemnumorder = c.getItemnumorder();
					if (TextUtils.isEmpty(itemnumorder))
						itemnumorder = "0";
					db.execSQL(
							"insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { c.getUid(), c.getMedicalrecorduid(), c.getItemcontent(), c.getItemtag(),
									c.getItemtype(), c.getItemdate(), c.getCreator(), c.getCreatetime(),
									c.getUpdatetime(), itemnumorder, c.getEditstatus(), c.getUploadstatus(),
									c.getStatus() });
		        }
		        db.setTransactionSuccessful();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    finally {
				// db stays null when getWritableDatabase throws. In that case no transaction was
				// started, so endTransaction must not be called.
				if (db != null) {
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
		        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		    }
		}
	}

}
