/*
 * Stores, lists and renumbers per-user tag names in the SQLite table user_tag, whose columns are
 * id, number, userid and tagname. Callers get one shared instance from getInstance. Every query
 * method takes the same static lock, opens the writable database from the one helper, runs a
 * single statement, and then closes the cursor, database and helper in finally. Exceptions are
 * printed and swallowed, so a failure shows up only as an empty list, null, false or an unchanged
 * table. findIdorNumber and updateNumber work as a pair: the first returns a tag's id, which the
 * second uses to set a new number.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;

/**
 * 用户标签table dao层
 * 
 */
public class User_TagDao
{
	/**
	 * Shared by every instance method. Java monitors are reentrant, so insertUser_Tage can call
	 * isFavorOpusIDExist while it already holds this lock.
	 */
	private static final Object lock = new Object ();

	//当前类的实例
	private static User_TagDao instance;

	private DossierBaseHelper dossierBaseHelper;

	private User_TagDao (Context context)
	{
		// The application context is kept rather than the caller's, so the long-lived singleton
		// does not pin a shorter-lived context.
		dossierBaseHelper = new DossierBaseHelper (context.getApplicationContext ());
	}

	/**
	 * 获取当前类的实例
	 *
	 * @return
	 */
	public static User_TagDao getInstance ()
	{
		if (null == instance)
		{
			synchronized (MedicalRecordDao.class)
			{
				// The second null check runs inside the monitor, so two threads that both saw null
				// on the first check still build only one instance.
				if (null == instance)
				{
					instance = new User_TagDao (XSLApplicationLike.getInstance ());
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * 插入标签，同名标签已存在时跳过
	 */
	public void insertUser_Tage(User_Tag user_Tag){
		
		synchronized (lock)
		{
			// The duplicate check matches on the pair (tagname, userid). It runs under the same
			// lock as the insert, so no other call through this DAO can add the same tag in
			// between.
			if (!isFavorOpusIDExist(user_Tag.getTagname(),user_Tag.getUserid()))
			{
				SQLiteDatabase database = null;
				try
				{
					database =dossierBaseHelper.getWritableDatabase ();
					database.execSQL (
							"insert into user_tag(number,userid,tagname) values(?,?,?)",
							new Object[]{user_Tag.getNumber(),user_Tag.getUserid(),user_Tag.getTagname()});
				}
				catch (Exception e)
				{
					e.printStackTrace();;
				}
				finally
				{
					DatabaseUtil.closeDatabaseQuietly(database);
					// The helper is closed after every call, and the next getWritableDatabase
					// opens it again.
					DatabaseUtil.closeHelperQuietly (dossierBaseHelper);
				}
			}
		}
		
	}
	
	/**
    * 根据用户id查询表中指定字段
    */
   public ArrayList<User_Tag> findAll(String userid) {
	   
	   synchronized (lock) {
		   ArrayList<User_Tag> list = new ArrayList<User_Tag>();
		   SQLiteDatabase database = null;
		   Cursor cursor = null;
		   
		   try {
			   database = dossierBaseHelper.getWritableDatabase();
			   
			   cursor = database.rawQuery(
					   "SELECT  tagname FROM user_tag where userid=? ORDER BY number desc",
					   new String[] { String.valueOf(userid) });
			   
			   while (cursor.moveToNext()) {
				   User_Tag user_Tag = new User_Tag();
				   String tagname = cursor.getString(cursor
						   .getColumnIndex("tagname"));
				   // Blank names are skipped, so every returned object has a non-blank tagname.
				   // Only tagname is filled in; its id and number stay unset.
				   if(StringUtils.isBlank(tagname)){
					   continue;
				   }
				   user_Tag.setTagname(tagname);
				   // 生成数据结果
				   list.add(user_Tag);
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   } finally {
			   DatabaseUtil.closeCursorQuietly(cursor);
			   DatabaseUtil.closeDatabaseQuietly(database);
			   DatabaseUtil.closeHelperQuietly (dossierBaseHelper);
		   }
		   return list;
	   }
   }
   
   
   /**
    * 删除数据
    */
   public void clearDataByUserId (String userId)
   {
	   synchronized (lock) {
		   SQLiteDatabase database = null;
		   try
		   {
			   database =dossierBaseHelper.getWritableDatabase ();
			   database.execSQL ("delete FROM user_tag where userid=?",
					   new Object[]{String.valueOf(userId)});
		   }
		   catch (Exception e)
		   {
			   e.printStackTrace ();
		   }
		   finally
		   {
			   DatabaseUtil.closeDatabaseQuietly (database);
			   DatabaseUtil.closeHelperQuietly (dossierBaseHelper);
		   }
	   }
   }
   
   /**
    * 查询相关tag
    */
   public ArrayList<User_Tag> findTagnameBytag(String userid, String tag) {
	   synchronized (lock) {
		   
		   // A null tag throws here, before the try block, so the exception reaches the caller.
		   // Single quotes are removed, so "a'b" searches for names starting with "ab".
		   tag = tag.replaceAll("'","");
		   ArrayList<User_Tag> list = new ArrayList<User_Tag>();
		   SQLiteDatabase database = null;
		   Cursor cursor = null;
		   
		   try {
			   database = dossierBaseHelper.getWritableDatabase();
			   
			   // 按前缀匹配标签名
			   cursor = database.rawQuery(
					   "SELECT tagname FROM user_tag where userid=? and tagname like ? ORDER BY number desc",
					   new String[] { String.valueOf(userid), tag + "%" });
			   
			   while (cursor.moveToNext()) {
				   User_Tag user_Tag = new User_Tag();
				   user_Tag.setTagname(cursor.getString(cursor.getColumnIndex("tagname")));
				   
				   // 生成数据结果
				   list.add(user_Tag);
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   } finally {
			   DatabaseUtil.closeCursorQuietly(cursor);
			   DatabaseUtil.closeDatabaseQuietly(database);
			   DatabaseUtil.closeHelperQuietly (dossierBaseHelper);
		   }
		   
		   return list;
	   }
   }
   
   /**
    * 查询该tag的id和number
    * tag
    */
   public User_Tag findIdorNumber(String tag, String userId) {
	   synchronized (lock) {
		   // insertUser_Tage keeps quotes, so a stored name that contains a quote is not matched
		   // here.
		   tag = tag.replaceAll("'","");
		   User_Tag user_Tag = null;
		   SQLiteDatabase database = null;
		   Cursor cursor = null;
		   
		   try {
			   database = dossierBaseHelper.getWritableDatabase();
			   
			   cursor = database.rawQuery("SELECT id,number FROM user_tag where userid=? and tagname = ?",
					   new String[] { String.valueOf(userId), tag });
			   
			   // If several rows match, the last one read wins. If none match, the method returns
			   // null.
			   while (cursor.moveToNext()) {
				   
				   user_Tag = new User_Tag();
				   
				   user_Tag.setId(cursor.getString(cursor.getColumnIndex("id")));
				   user_Tag.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   } finally {
			   DatabaseUtil.closeCursorQuietly(cursor);
			   DatabaseUtil.closeDatabaseQuietly(database);
			   DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		   }
		   
		   return user_Tag;
	   }
   }
   
   
   /**
    * 修改该字段的值
    */
   public void updateNumber (String id,String userId,String number)
   {
	   synchronized (lock) {
		   SQLiteDatabase database = null;
		   try
		   {
			   database =dossierBaseHelper.getWritableDatabase ();
			   // Only a row whose id and userid both match is changed. If none match, the call
			   // does nothing and reports nothing.
			   database.execSQL (
					   "update user_tag set number=? WHERE userid=? and id = ?",
					   new Object[]{number, String.valueOf(userId),id});
		   }
		   catch (Exception e)
		   {
			   e.printStackTrace ();
		   }
		   finally
		   {
			   DatabaseUtil.closeDatabaseQuietly (database);
			   DatabaseUtil.closeHelperQuietly (dossierBaseHelper);
		   }
	   }
   }
   
   /**
    * 是否存在当前的Tag名
    *
    * @param tag
    * @param userid
    * @return
    */
   public boolean isFavorOpusIDExist(String tag,String userid)
   {
	   
	   synchronized (lock) {
		   boolean isExist = false;
		   SQLiteDatabase database = null;
		   Cursor cursor = null;
		   
		   try {
			   database = dossierBaseHelper.getWritableDatabase();
			   
			   String sql = "SELECT tagname FROM user_tag where userid= ? and tagname = ? ";
			   cursor = database.rawQuery(sql, new String[] { String.valueOf(userid), tag });
			   // If the query fails, isExist stays false, so insertUser_Tage would go on to try
			   // the insert.
			   if (cursor.getCount() > 0) {
				   isExist = true;
			   }
			   
		   } catch (Exception e) {
			   e.printStackTrace();
		   } finally {
			   DatabaseUtil.closeCursorQuietly(cursor);
			   DatabaseUtil.closeDatabaseQuietly(database);
			   DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		   }
		   
		   return isExist;
	   }
   }
}
