/*
 * Creates and upgrades the app's local SQLite database, which holds medical records, their
 * attachments, diagnoses, groups, timeline items, reminders, messages, friends, drafts and
 * template fields with their values. Each table is described by a DDL string. Most are
 * concatenated static constants; the rest are instance fields built with columns and createTable.
 * onCreate runs every current statement in one transaction and then the template migration update.
 * onUpgrade first fills versionAndScripts with a list of statements per step number. It then calls
 * execSQLForVersion once for each step above the old version up to the new one, so each step must
 * turn the previous version's schema into the next.
 */
package com.drarorel.dossier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.obleren.base.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 病历夹使用的DB帮助类,所有的DB表都在这个类中进行创建
 * 
 */
public class DossierBaseHelper extends SQLiteOpenHelper
{
    /**
     * Passed to SQLiteOpenHelper as the target version, so onUpgrade receives it as newV. Raising
     * it only changes older databases if a list is also registered under the new number in
     * onUpgrade; 21 is currently the highest registered key.
     */
    private static final int DBVERSION = 21;
    /**
     * File name handed to SQLiteOpenHelper in the constructor; it is static but not final, so each
     * new helper uses whatever value it holds at that moment.
     */
    private static String DB_NAME = "dossier.db";

    /**
     * 病历数据库表
     */
    public static final String TABLE_NAME_MEDICAL_RECORD = "medicalrecord";
    /**
     * Used only by onCreate. Every column that upgrade steps 2, 6, 7, 8, 9 and 16 add to older
     * databases is already listed here, so fresh and upgraded databases end with the same medical
     * record columns, though not in the same order.
     */
    private static final String CREATE_MEDICALRECORD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_MEDICAL_RECORD
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "userid txt default null, "
            + "encountertime text default null, "
            + "casecode text default null, "
            + "casecodetype text default null, "
            + "department text default null, "
            + "patientname text default null, "
            + "gender "
            + "text default null, age text default null, "
            + "ageunit text default null, "
            + "birthday text default null, "
            + "basicinformation text default null, "
            + "contactpersonname text default null, "
            + "cell text default null, "
            + "patientoccupation text default null, "
            + "introducer text default null, "
            + "address text default null, "
            + "email text default null, "
            + "tel text default null, "
            + "othermemo text default null, "
            + "othercasecodetype text default null, "
            + "othercasecode text default null, "
            + "createtime text default null, "
            + "updatetime text default null, "
            + "img text default null, "
            + "record text default null, "
            + "ver text default null, "
            + "status text default null, "
            + "uploadkey text default null, "
            + "clientsource text default null, "
            + "editstatus text default null, " + "uploadstatus text default null,"
            + "encountertimetag text default null, " + "createtimetag text default null, " +
            "updatetimetag text default null, " +
            "patientnametag text default null, " +
            "diagnosetag text default null," +
            "idcardnumber text default null," +
            //微信绑定
            "wxOpenId text default null," +
            "QuanPin text default null," +
            "JianPin text default null," +
            "TransferInfo text default null," +
            "groupid text default null," +
            //是否是共享病历
            "isShare text default null);";
    /**
     * Never created by this helper; this name and the next two appear only in the step 18 list,
     * which drops those tables if they exist.
     */
    private static final String SHAREMEDICALRECORD = "share_medicalrecord";
    private static final String SHAREMEDICALRECORD_AFFIX = "share_medicalrecord_affix";
    private static final String SHAREMEDICALRECORD_DIAGNOSE = "share_medicalrecord_diagnose";
    /**
     * 病历附件
     */
    private static final String MEDICALRECORD_AFFIX = "medicalrecord_affix";
    /**
     * Attachment table as onCreate builds it. Upgraded databases get isocr, ocrstatus, ocrreason
     * and ocrstatusreadtime from step 6, originaluid from step 15 and ocrtype from step 20, so a
     * new column here also needs a matching ALTER step for them.
     */
    private static final String CREATE_MEDICALRECORD_AFFIX = "CREATE TABLE IF NOT EXISTS " + MEDICALRECORD_AFFIX
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "userid txt default null, "
            + "medicalrecorduid text default null, "
            //文件大小
            + "filesize text default null, "
            + "filetype text default null, "
            + "filepath text default null, "
            + "timetag text default null, "
            //文件名
            + "filetitle text default null, "
            //描述
            + "filedescription text default null, "
            //文件循序
            + "filenumorder text default null, "
            + "timelength text default null, "
            //分辨率
            + "resolutionsize text default null, "
            + "createtime text default null, "
            + "updatetime text default null, "
            + "attachtag text default null, "
            + "attachtype text default null, "
            + "editstatus text default null, "
            + "uploadstatus text default null, "
            + "attachmentuploadstatus text default null, "
            + "isocr  text default null, "
            + "ocrstatus  text default null, "
            + "ocrtype  INTEGER default 0, "
            + "ocrreason text default null, "
            + "ocrstatusreadtime text default null, "
            + "status text default null,"
            + "originaluid text default null);";
    /**
     * 诊断辅助
     */
    private static final String MEDICALRECORD_DIAGNOSE = "medicalrecord_diagnose";
    /**
     * Diagnoses linked to a record by medicalrecorduid. Neither onUpgrade nor any step creates or
     * alters this table, so a column change here reaches fresh installs only unless an ALTER step
     * is added.
     */
    private static final String CREATE_MEDICALRECORD_DIAGNOSE = "CREATE TABLE IF NOT EXISTS " + MEDICALRECORD_DIAGNOSE
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "userid txt default null, "
            + "medicalrecorduid text default null, "
            + "diagnose text default null, "
            + "diagnosename text default null, "
            + "createtime text default null, "
            + "updatetime text default null, "
            + "editstatus text default null, "
            + "uploadstatus text default null, " + "status text default null);";
    /**
     * 病历夹
     */
    private static final String MEDICALRECORD_GROUP = "medicalrecord_group";
    /**
     * Used only by onCreate. isDefault starts at 0 for any row inserted without it, while priority
     * and the pinyin columns start as null.
     */
    private static final String CREATE_MEDICAL_RECORD_GROUP = "CREATE TABLE IF NOT EXISTS " + MEDICALRECORD_GROUP
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "groupname varchar default null, "
            + "userid text default null, "
            + "createtime text default null, "
            + "updatetime text default null, "
            + "priority integer default null, "
            + "isDefault  INTEGER default 0, "
            + "uploadstatus text default null, "
            + "status text default null,QuanPin text default null,JianPin text default null);";
    /**
     * The shape step 2 creates, without isDefault, QuanPin and JianPin, which steps 12 and 21 add.
     */
    private static final String CREATE_MEDICAL_RECORD_GROUP_OLD = "CREATE TABLE IF NOT EXISTS " + MEDICALRECORD_GROUP
            + " (id integer primary key autoincrement, uid txt default null, groupname varchar default null, "
            + "userid text default null, createtime text default null, updatetime text default null, "
            + "priority integer default null, uploadstatus text default null, status text default null);";
    /**
     * 标签(病历夹标签)
     */
    private static final String USER_TAG = "user_tag";
    /**
     * The same statement runs in onCreate and in upgrade step 2; IF NOT EXISTS makes either run a
     * no-op when the table is already there.
     */
    private static final String CREATE_USER_TAG = "CREATE TABLE IF NOT EXISTS " + USER_TAG
            + " (id integer primary key autoincrement, "
            + "number txt default null , "
            + "userid txt default null , "
            + "tagname txt default null);";

    /**
     * 病历时间线
     */
    private static final String CHART_TIMELINE = "chart_timeline";
    /**
     * Timeline items of one record, joined through medicalrecorduid; created by onCreate and by
     * step 3. itemnumorder and itemdate are text columns, so comparisons on them are textual.
     */
    private static final String CREATE_CHART_TIMELINE = "CREATE TABLE IF NOT EXISTS " + CHART_TIMELINE
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "medicalrecorduid text default null, "
            + "eventcode text default null, "
            + "actioncode text default null, "
            + "itemtitle text default null, "
            + "itemcontent text default null, "
            + "itemtag text default null, "
            + "itemtype text default null, "
            + "itemnumorder text default null, "
            + "itemdate text default null, "
            + "creator text default null, "
            + "createtime text default null, "
            + "updatetime text default null, "
            + "editstatus text default null, "
            + "uploadstatus text default null, " + "status text default null);";
    /**
     * Only used by step 18, which drops this table if present.
     */
    private static final String SHARECHART_TIMELINE = "share_chart_timeline";
    /**
     * 医疗事件和附件的关联关系
     */
    private static final String EVENT_ATTACH_R = "event_attach_r";
    /**
     * Link rows tying an event uid and a record uid to an attachment uid; onCreate and step 3 run
     * this same statement.
     */
    private static final String CREATE_EVENT_ATTACH_R = "CREATE TABLE IF NOT EXISTS " + EVENT_ATTACH_R
            + " (id integer primary key autoincrement, "
            + "eventuid txt default null, "
            + "medicalrecorduid text default null, "
            + "attachuid text default null, " + "status text default null);";
    /**
     * Only used by step 18, which drops this table if present.
     */
    private static final String SHARE_EVENT_ATTACH_R = "share_event_attach_r";
    
    /**
     * push推送消息表
     */
    public static String TABLE_PUSH_MESSAGE="push_message";
    /**
     * An instance field because createTable is an instance method. The whole column list is one
     * string, so the join adds no separators and the string goes inside the parentheses unchanged.
     * Run by onCreate and by step 13.
     */
    final String CREATE_PUSH_MESSAGE = createTable(TABLE_PUSH_MESSAGE, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT DEFAULT NULL, "
            + "Description TEXT DEFAULT NULL,MsgType TEXT DEFAULT NULL,"
            + "Uid TEXT DEFAULT NULL,TabStatus TEXT DEFAULT NULL,"
            + "MsgSubType TEXT DEFAULT NULL"
    ));

    /**
     * 提醒任务表
     */
    private static final String USER_REMIND = "user_remind";
    /**
     * Reminder rows per user; remindtimes is the only integer column besides id. Created by
     * onCreate and by step 3.
     */
    private static final String CREATE_USER_REMIND = "CREATE TABLE IF NOT EXISTS " + USER_REMIND
            + " (id integer primary key autoincrement, "
            + "uid txt default null, "
            + "userid text default null, "
            + "reminditemid text default null, "
            + "remindcontent text default null, "
            + "reminddatetime text default null, "
            + "remindtimes integer default null, "
            + "remindinterval text default null, "
            + "createdate text default null, "
            + "uploadstatus text default null, " + "status text default null);";

    /**
     * 个人通讯的消息表
     */
    private static final String BUDDYMESSAGE = "BuddyMessage";
    /**
     * Created by onCreate and by step 4. The server times are stored twice, as text times and as
     * separate text timestamp columns, and none of them is typed as a number.
     */
    private static final String CREATE_BUDDYMESSAGE = "CREATE TABLE IF NOT EXISTS " + BUDDYMESSAGE
            + " (id integer primary key autoincrement, "
            + "MyId txt default null, "
            + "BuddyMessageUID text default null, "
            + "ActiveUserID text default null, "
            + "PassiveUserID text default null, "
            + "Message text default null, "
            + "MessageType text default null, "
            + "ReadTime text default null, "
            + "ServerCreateTime text default null, "
            + "ServerUpdateTime text default null, "
            + "ServerCreateTimestame text default null, "
            + "ServerUpdateTimestame text default null, "
            + "UploadStatus text default null, "
            + "Status text default null);";

    /**
     * 个人通讯朋友组
     */
    private static final String BUDDYGROUP = "BuddyGroup";

    /**
     * 个人通讯组成员表
     */
    private static final String BUDDYGROUPMEMBER = "BuddyGroupMember";

    /**
     * 个人朋友表
     */
    private static final String FRIENDS = "Friends";
    /**
     * Friend rows keyed to the owner through MyID; created by onCreate and by step 4.
     */
    private static final String CREATE_FRIENDS = "CREATE TABLE IF NOT EXISTS " + FRIENDS
            + " (id integer primary key autoincrement, "
            + "UserID text default null, "
            + "MyID text default null, "
            + "RemarkName text default null, "
            + "Truename text default null, "
            + "FriendMobile text default null, "
            + "FriendPic text default null, "
            + "FriendStatus text default null, "
            + "University text default null, "
            + "UniversitySpeciality text default null, "
            + "Hospital text default null, "
            + "Username text default null, "
            + "MediacalSpeciality text default null, "
            + "GroupUID text default null, "
            + "BuddyMessageUID text default null, "
            + "MessageType text default null, "
            + "CreateTime text default null, "
            + "UpdateTime text default null, "
            + "Status text default null);";

    /**
     * 通讯录
     */
    private static final String USERPHONEBOOKSTORE = "UserPhonebookStore";
    /**
     * Created by onCreate and by step 4; each row is keyed to its owner through MyID.
     */
    private static final String CREATE_USERPHONEBOOKSTORE = "CREATE TABLE IF NOT EXISTS " + USERPHONEBOOKSTORE
            + " (id integer primary key autoincrement, "
            + "MyID text default null, "
            + "UserName text default null, "
            + "Mobile text default null, "
            + "Status text default null);";

    /**
     * 个人分享的消息表
     */
    private static final String SHAREMESSAGE = "ShareMessage";
    /**
     * Created by onCreate and by step 4; MedicalRecordUID ties a shared message to a record.
     */
    private static final String CREATE_SHAREMESSAGE = "CREATE TABLE IF NOT EXISTS " + SHAREMESSAGE
            + " (id integer primary key autoincrement, "
            + "MyId txt default null, "
            + "ShareUID text default null, "
            + "ActiveUserID text default null, "
            + "CommentCount text default null, "
            + "ImagePath text default null, "
            + "MedicalRecordUID text default null, "
            + "ShareMessageUID text default null, "
            + "ServerCreateTime text default null, "
            + "Status text default null);";

    /**
     * 个人分享的评论表
     */
    private static final String SHARECOMMENT = "ShareComment";

    /**
     * 个人分享标签表
     */
    private static final String SHAREGROUP = "ShareGroup";

    /**
     * 个人分享基本信息表
     */
    private static final String SHAREINFO = "ShareInfo";

    /**
     * 个人分享详细信息表
     */
    private static final String SHAREINFODETAIL = "ShareInfoDetail";

    /**
     * 个人分享信息达标表
     */
    private static final String SHAREINFOTAG = "ShareInfoTag";

    /**
     * 个人给医生留言
     */
    private static final String LEAVEWORD = "leaveword";
    /**
     * Created by onCreate and by step 7, which also adds wxOpenId to the medical record table.
     */
    private static final String CREATE_LEAVEWORD = "CREATE TABLE IF NOT EXISTS " + LEAVEWORD
            + " (id integer primary key autoincrement, "
            + "fromuser txt default null, "
            + "fromusername txt default null, "
            + "fromusertype text default null, "
            + "createtime text default null, "
            + "content text default null, "
            + "status text default null, "
            + "fromsource text default null, "
            + "medicalrecorduid text default null, "
            + "uploadstatus text default null, " + "uid text default null);";

    /**
     * 应用版本号低于此值时,升级过程中需要迁移模板字段数据
     */
    private static final int TEMPLATE_FIELDS_MIGRATION_VERSION = 64;

    /**
     * The statement below marks MedicalRecordUID, ChartGroupUID and UserID NOT NULL, so an insert
     * missing any of them fails; ParentGroupUID may be null.
     */
    public static final String MEDICALRECORD_GROUP_RELATIONSHIP = "medicalrecord_group_relationship";
    /**
     * Run by onCreate and by step 12, in that step after the two pinyin columns are added to the
     * group table.
     */
    final String CREATE_MEDICALRECORD_GROUP_RELATIONSHIP = createTable(
            MEDICALRECORD_GROUP_RELATIONSHIP,
            columns(
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ",MedicalRecordUID TEXT NOT NULL" +
                    ", ChartGroupUID TEXT NOT NULL" +
                    ", ParentGroupUID TEXT" +
                    ", UserID INTEGER NOT NULL"
            )
    );

    /**
     * 关联合作人的全部病历
     */
    final String CREATE_COOPERATION_RELATIONSHIP = createTable(
            "cooperation_relationship",
            columns(
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "MedicalRecordUid TEXT DEFAULT NULL,"
                    + "HolderUserId TEXT DEFAULT NULL,"
                    + "ShareUserId TEXT DEFAULT NULL,"
                    + "Status TEXT DEFAULT NULL,"
                    + "ServerCreateTime TEXT DEFAULT NULL,"
                    + "ServerUpdateTime TEXT DEFAULT NULL"
            )
    );

    /**
     * Template field table; its rows match value rows through TemplateFieldUid, the key the
     * migration update joins on.
     */
    public static final String USER_TAMPLATEFIELDS = "user_templatefields";
 
    /**
     * Shape created by step 11, without TemplateFieldFormat; step 17 adds that column, giving the
     * same columns as CREATE_USER_TEMPLATE_FIELD.
     */
    final String CREATE_USERTEMPLATE_FIELD_OLD = createTable(USER_TAMPLATEFIELDS, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldUid TEXT ",
            "TemplateFieldName TEXT",
            "TemplateFieldParentId TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldSort INTEGER",
            "TemplateFieldUseableStatus INTEGER",
            "TemplateFieldContent TEXT",
            "UserId INTEGER"
    ));

    /**
     * Template value table; step 16 rebuilds it and steps 17 and 19 add columns to it.
     */
    public static final String USER_TEMPLATEVALUES = "user_templatevalues";

    /**
     * Value table as step 11 creates it: eight columns, with the field link kept both as
     * TemplateFieldId and as TemplateFieldUid.
     */
    final String CREATE_USER_TEMPLATE_FIELD_VALUE_OLD = createTable(USER_TEMPLATEVALUES, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT",
            "ChartTimelineUid TEXT"
    ));

    /**
     * Same eight columns as the step 11 shape. Step 16 creates the table from this after renaming
     * the old one, then copies all eight columns across, so Id values carry over unchanged.
     */
    final String CREATE_NEW_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT",
            "ChartTimelineUid TEXT"
    ));

    /**
     * Current field table for onCreate: the step 11 columns plus TemplateFieldFormat, which
     * defaults to 0.
     */
    final String CREATE_USER_TEMPLATE_FIELD = createTable(USER_TAMPLATEFIELDS, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldUid TEXT ",
            "TemplateFieldName TEXT",
            "TemplateFieldParentId TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldSort INTEGER",
            "TemplateFieldUseableStatus INTEGER",
            "TemplateFieldContent TEXT",
            "UserId INTEGER",
            "TemplateFieldFormat INTEGER default 0"
    ));

    /**
     * Current value table for onCreate. Besides the eight base columns it holds copies of the
     * field's format, name, parent id, sort, status and user id, which the migration update fills
     * from the field table. UploadStatus is added on upgraded databases by step 19.
     */
    final String CREATE_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES, columns(
            "Id INTEGER PRIMARY KEY AUTOINCREMENT",
            "TemplateFieldValue TEXT",
            "CreateTime TEXT",
            "UpdateTime TEXT",
            "TemplateFieldId INTEGER",
            "TemplateFieldUid TEXT",
            "MedicalRecordUid TEXT",
            "ChartTimelineUid TEXT",
            "TemplateFieldFormat INTEGER default 0",
            "TemplateFieldName text",
            "TemplateFieldParentId INTEGER",
            "TemplateFieldSort INTEGER",
            "TemplateFieldStatus INTEGER",
            "UserId INTEGER",
            "UploadStatus Text"
    ));

    /**
     * 合并USER_TAMPLATEFIELDS到USER_TEMPLATEVALUES的sql
     */
    final String MIGRATION_FIELDS_FROM_TEMPLATE = ""
            + "update " + USER_TEMPLATEVALUES + " set "
            + " TemplateFieldFormat = (select TemplateFieldFormat from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid),"
            + " TemplateFieldName = (select TemplateFieldName from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid),"
            + " TemplateFieldParentId = (select TemplateFieldParentId from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid),"
            + " TemplateFieldSort = (select TemplateFieldSort from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid),"
            + " TemplateFieldStatus = (select TemplateFieldUseableStatus from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid),"
            + " UserId = (select UserId from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid)"
            + " where " + USER_TEMPLATEVALUES + ".TemplateFieldUid = (select TemplateFieldUid from " + USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS + "." + "TemplateFieldUid = " + USER_TEMPLATEVALUES + ".TemplateFieldUid)";

    /**
     * Only passes the name and version upward. The instance DDL fields, including
     * CREATE_SHAREINFO_DRAFT at the bottom, are set once this constructor returns. The framework
     * calls onCreate or onUpgrade later, when the database is opened.
     */
    public DossierBaseHelper(Context context)
    {
        // A null factory makes queries use the default cursor type.
        super(context, DB_NAME, null, DBVERSION);
    }

    /**
     * Builds every current table inside one transaction and then runs the template migration
     * update.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // Groups all creates and the update, so they are committed together or rolled back
            // together in finally.
            db.beginTransaction();
            // No statement here declares a foreign key, so the order of the creates does not
            // matter.
            db.execSQL(CREATE_MEDICALRECORD);
            db.execSQL(CREATE_MEDICALRECORD_AFFIX);
            db.execSQL(CREATE_MEDICALRECORD_DIAGNOSE);
            db.execSQL(CREATE_MEDICAL_RECORD_GROUP);
            db.execSQL(CREATE_USER_TAG);
            db.execSQL(CREATE_CHART_TIMELINE);
            db.execSQL(CREATE_EVENT_ATTACH_R);
            db.execSQL(CREATE_USER_REMIND);
            db.execSQL(CREATE_BUDDYMESSAGE);
            db.execSQL(CREATE_SHAREMESSAGE);
            db.execSQL(CREATE_FRIENDS);
            db.execSQL(CREATE_USERPHONEBOOKSTORE);
            db.execSQL(CREATE_LEAVEWORD);
            db.execSQL(CREATE_USER_TEMPLATE_FIELD);
            db.execSQL(CREATE_USER_TEMPLATE_FIELD_VALUE);
            db.execSQL(CREATE_MEDICALRECORD_GROUP_RELATIONSHIP);
            db.execSQL(CREATE_PUSH_MESSAGE);
            // Declared at the end of the class, but it is already set here because field
            // initializers finish before onCreate can be called.
            db.execSQL(CREATE_SHAREINFO_DRAFT);
            db.execSQL(CREATE_COOPERATION_RELATIONSHIP);

            // Copies format, name, parent id, sort, usable status and user id from each
            // user_templatefields row into the user_templatevalues rows with the same
            // TemplateFieldUid; the final where clause leaves value rows without a match
            // untouched. On tables with no rows it changes nothing.
            db.execSQL(MIGRATION_FIELDS_FROM_TEMPLATE);
            // Reached only when every statement above succeeded; without this mark, endTransaction
            // rolls all of them back.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The exception is printed and not rethrown, so onCreate returns normally after
            // finally has rolled the transaction back.
            e.printStackTrace();
        }
        finally
        {
            // Commits when marked successful and rolls back otherwise; it runs on both paths.
            db.endTransaction();
        }
    }
    /**
     * @param db
     * @param oldV 当前数据库版本
     * @param newV 要升级到的版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
    {
        // Rebuilt on every call and keyed by step number, with each list moving a database from
        // the previous version to that one. Keys 5 and 10 have no entry, so those steps change
        // nothing. The puts can come in any order because the loop below looks steps up by key.
        versionAndScripts = new SparseArray<List<String>>();

        // The installed app's version code, not a database version; below, it only decides whether
        // step 17 also runs the migration update.
        int version = PhoneInfoUtils.getInstance(XSLApplicationLike.getInstance()).getVersionCode();

        // Adds isDefault to groups; onCreate's group statement already contains it, so only
        // databases below version 21 reach this. Existing rows get 0.
        versionAndScripts.put(21,
                Arrays.asList("ALTER TABLE medicalrecord_group ADD COLUMN isDefault  INTEGER default 0"));
        // Existing attachment rows get ocrtype 0, the same default onCreate's statement uses.
        versionAndScripts.put(20,
                Arrays.asList("ALTER TABLE medicalrecord_affix ADD COLUMN ocrtype  INTEGER default 0"));
        // version 19
        versionAndScripts.put(19, Arrays.asList("ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN UploadStatus TEXT default null"));
        // version 18
        versionAndScripts.put(18, dropTables(Arrays.asList(
                SHAREINFO,
                SHAREINFODETAIL,
                SHAREGROUP,
                SHARECOMMENT,
                SHAREINFOTAG,
                BUDDYGROUP,
                BUDDYGROUPMEMBER,
                SHAREMEDICALRECORD,
                SHAREMEDICALRECORD_AFFIX,
                SHAREMEDICALRECORD_DIAGNOSE,
                SHARECHART_TIMELINE,
                SHARE_EVENT_ATTACH_R
        )));

        // With an app version code below 64, step 17 ends with the migration update; otherwise it
        // only adds the columns, leaving TemplateFieldFormat at 0 and the rest null. For example,
        // a database at 16 upgraded by code 63 gets field data copied into value rows, and by code
        // 64 it does not.
        if (version < TEMPLATE_FIELDS_MIGRATION_VERSION)
        {
            // Order matters here: the six value columns and the field table's TemplateFieldFormat
            // must exist before MIGRATION_FIELDS_FROM_TEMPLATE reads and writes them, or the
            // update fails with a missing column error.
            versionAndScripts.put(17, Arrays.asList(
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldName text default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldParentId INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldSort INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldStatus INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN UserId INTEGER default null",
                    "ALTER TABLE " + USER_TAMPLATEFIELDS + " ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    MIGRATION_FIELDS_FROM_TEMPLATE
            ));
        }
        else
        {
            // Same seven ALTER statements as the branch above, without the closing update.
            versionAndScripts.put(17, Arrays.asList(
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldFormat INTEGER default 0",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldName text default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldParentId INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldSort INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN TemplateFieldStatus INTEGER default null",
                    "ALTER TABLE " + USER_TEMPLATEVALUES + " ADD COLUMN UserId INTEGER default null",
                    "ALTER TABLE " + USER_TAMPLATEFIELDS + " ADD COLUMN TemplateFieldFormat INTEGER default 0"
            ));
        }

        // version16
        versionAndScripts.put(16, Arrays.asList(
                "ALTER TABLE user_templatevalues rename to temptable",
                CREATE_NEW_USER_TEMPLATE_FIELD_VALUE,
                "insert into USER_TEMPLATEVALUES (Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,TemplateFieldUid,MedicalRecordUid,ChartTimelineUid) select Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,TemplateFieldUid,MedicalRecordUid,ChartTimelineUid from temptable",
                "drop table if exists temptable",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " ADD COLUMN isShare TEXT DEFAULT NULL",
                CREATE_COOPERATION_RELATIONSHIP
        ));

        // version15
        versionAndScripts.put(15, Arrays.asList("ALTER TABLE medicalrecord_affix ADD COLUMN originaluid text default null"));

        // version14
        versionAndScripts.put(14, Arrays.asList(CREATE_SHAREINFO_DRAFT));

        // version13
        versionAndScripts.put(13, Arrays.asList(CREATE_PUSH_MESSAGE));

        // version12
        versionAndScripts.put(12, Arrays.asList(
                "ALTER TABLE medicalrecord_group Add column QuanPin text default null",
                "ALTER TABLE medicalrecord_group Add column JianPin text default null",
                CREATE_MEDICALRECORD_GROUP_RELATIONSHIP
        ));

        // version11
        versionAndScripts.put(11, Arrays.asList(
                CREATE_USERTEMPLATE_FIELD_OLD,
                CREATE_USER_TEMPLATE_FIELD_VALUE_OLD
        ));

        // version9
        versionAndScripts.put(9, Arrays.asList(
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  TransferInfo text default null"
        ));

        // version8
        versionAndScripts.put(8, Arrays.asList(
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column QuanPin text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column JianPin text default null"
        ));

        // version7
        versionAndScripts.put(7, Arrays.asList(
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column wxOpenId text default null",
                CREATE_LEAVEWORD
        ));

        // version6
        versionAndScripts.put(6, Arrays.asList(
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  idcardnumber text default null",
                "ALTER TABLE " + MEDICALRECORD_AFFIX + " Add column  isocr text default null",
                "ALTER TABLE " + MEDICALRECORD_AFFIX + " Add column  ocrstatus text default null",
                "ALTER TABLE " + MEDICALRECORD_AFFIX + " Add column  ocrreason text default null",
                "ALTER TABLE " + MEDICALRECORD_AFFIX + " Add column  ocrstatusreadtime text default null"
        ));

        // version4
        versionAndScripts.put(4, Arrays.asList(
                CREATE_BUDDYMESSAGE,
                CREATE_SHAREMESSAGE,
                CREATE_FRIENDS,
                CREATE_USERPHONEBOOKSTORE
        ));

        // version3
        versionAndScripts.put(3, Arrays.asList(
                CREATE_USER_REMIND,
                CREATE_CHART_TIMELINE,
                CREATE_EVENT_ATTACH_R
        ));

        // version2
        versionAndScripts.put(2, Arrays.asList(
                CREATE_MEDICAL_RECORD_GROUP_OLD,
                CREATE_USER_TAG,
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  encountertimetag text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  createtimetag text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  updatetimetag text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  patientnametag text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  diagnosetag text default null",
                "ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD + " Add column  groupid text default null"
        ));

        // Applies each step after oldV up to and including newV, one at a time and in ascending
        // order. Steps with no entry are skipped.
        while (oldV < newV)
        {
            // Incremented before the call, so the step equal to the starting version is never
            // rerun. For example, oldV 15 and newV 21 run steps 16, 17, 18, 19, 20 and 21.
            ++oldV;
            // Writes each step number and the target to standard output.
            System.out.println("currentVersion = " + oldV);
            System.out.println("newVersion = " + newV);
            execSQLForVersion(db, oldV);
        }

    }

    /**
     * Null until onUpgrade fills it. execSQLForVersion reads it without a null check, so it may
     * only run after that fill, and the map stays on the helper afterwards.
     */
    private SparseArray<List<String>> versionAndScripts;

    /**
     * Runs the statement list registered for one step, or returns at once when none is registered.
     */
    private void execSQLForVersion(SQLiteDatabase db, int version)
    {
        int index = versionAndScripts.indexOfKey(version);
        // A negative index means the step has no entry, for example step 10 when upgrading from 9;
        // that step then leaves the database as it is.
        if (index < 0)
        {
            return;
        }
        // The list for a step is the one put last under its key, here the branch chosen by the app
        // version code for step 17.
        List<String> sqlToExecute = versionAndScripts.get(version);
        // Statements run in list order with no catch here, so a failing one stops the rest and its
        // exception leaves onUpgrade. Step 16 relies on this order: it renames the value table
        // before its IF NOT EXISTS create, which would otherwise keep the old table, and copies
        // rows out of temptable before dropping it.
        for (String sql : sqlToExecute)
        {
            db.execSQL(sql);
        }
    }

    /**
     * Wraps the varargs array as a fixed-size list in argument order, ready for createTable to
     * join.
     */
    private List<String> columns(String... columnsToCreate)
    {
        return Arrays.asList(columnsToCreate);
    }

    /**
     * Joins the column definitions with a comma and a space. For example, a table named t with
     * columns a TEXT and b INTEGER gives CREATE TABLE IF NOT EXISTS t (a TEXT, b INTEGER). Because
     * of IF NOT EXISTS, the statement never replaces an existing table or its columns.
     */
    private String createTable(String tableName, List<String> columnsToCreate)
    {
        return String.format(
                "CREATE TABLE IF NOT EXISTS %s (%s)",
                tableName,
                Joiner.on(", ").join(columnsToCreate)
        );
    }

    /**
     * Builds one DROP TABLE IF EXISTS per name, in list order. For example, ShareInfo and
     * BuddyGroup give two statements; tables already gone are skipped without error, and an empty
     * list gives no statements.
     */
    private ArrayList<String> dropTables(List<String> tableNames) {
        ArrayList<String> statements = new ArrayList<>();
        for (String tableName : tableNames) {
            statements.add(String.format("DROP TABLE IF EXISTS %s", tableName));
        }
        return statements;
    }

    /**
     * Drafts keyed by ShareUid as a text primary key, so a second plain insert with the same
     * ShareUid fails with a constraint error; run by onCreate and by step 14.
     */
    final String CREATE_SHAREINFO_DRAFT = createTable("shareinfo_draft", columns(
            "ShareUid TEXT PRIMARY KEY,"
            + "MyId TEXT DEFAULT NULL,"
            + "Draft TEXT DEFAULT NULL"
    ));
}
