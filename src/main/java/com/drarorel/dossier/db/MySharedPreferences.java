/*
 * Stores small app settings and flags in Android SharedPreferences through static getter and
 * setter pairs. Values live in two kinds of store: the shared file named by FILE_NAME, reached
 * through the one-argument getSharedPreferences, and a file for each user named by keyForUser,
 * reached through the two-argument overload. Many methods take no Context and use the application
 * instance instead. Many also look up the current user id at call time, so the same call reads or
 * writes a different user's values once the logged-in user changes. Some keys in the shared file
 * are scoped by appending the user id, or an empty string when nobody is logged in. Writes go
 * through apply(), so in-memory values change at once and the disk write happens in the
 * background.
 */
package com.drarorel.dossier.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.ad.model.BannerInfo;
import com.obleren.base.utils.io.BaseIOPlusUtils;

/**
 * 病例本做的一些简单缓存设置
 */
public class MySharedPreferences {

    /**
     * Name of the preferences file shared by all users. Values in the Section_ files never land
     * here, although several keys stored here embed a user id themselves.
     */
    private static final String FILE_NAME = "mycasessp";
    /**
     * Prefix only: setTagnames appends the current user id with no separator, so user 42 gets the
     * key tagname42.
     */
    private static final String TAG_NAME = "tagname";
    private static final String FEED_BACK_MESSAGE_TIP = "HasFeedBackMessage";

    private static final String LAST_VERIFICATION_TIME = "lastVerificationTime";//上次指南校对的时间
    /**
     * Kept as a String in the per-user file, so the timestamp keeps whatever text format the
     * caller passed. The empty-string default means nothing was stored yet.
     */
    private static final String LAST_SYNCHRONIZE_TIME = "lastSynchronizeTimeStamp";
    private static final String MEDICAL_AFFIX_SORT = "medicalAffixSort";//医学全文附件排序
    private static final String HAS_RELOAD_DISCUSSION_CIRCLE = "hasReloadDiscussionCircle";
    /**
     * 是否展示过，我的项目提示框
     */
    private static final String SHOE_MYP_ROJECT_TIPS = "showMyProrjectTips";

    /**
     * NPS评价状态
     */
    private static final String SHOE_MAIN_NPS = "showNPS";

    private static final String SHOW_COOPERATION_TIPS = "show_cooperation_tips";

    /**
     * 关闭离线模式的时候置为true，之后不再提示用户
     */
    private static final String CONSCIOUS_OFF_MENU = "consciousOffMenu";

    /**
     * 不再提示小鲜肉的消息
     */
    private static final String NOT_REMIND_PATIENT_MESSAGE = "not_remind_patientMessage";

    /**
     * 是否接收社区消息推送
     */
    private static final String RECIEVE_SOCIAL_PUSH = "recieve_social_push";

    /**
     * 用户当前积分数量，进入我积分主页的时候会取积分数量
     */
    private static final String INTEGRATION_COUNT = "integrationCount";

    /**
     * 用户的特殊邀请码
     */
    private static final String INVITE_CODE = "inviteCode";


    /**
     * Prefix of a key in the shared file. getCacheLife and setCacheLife append an underscore and
     * the current user id, for example cache_clean_interval_42.
     */
    private static final String CACHE_CLEAN_INTERVAL = "cache_clean_interval";

    /**
     * Same scheme as CACHE_CLEAN_INTERVAL: cache_clean_time_42 holds the last check time for user
     * 42.
     */
    private static final String CACHE_CLEAN_TIME = "cache_clean_time";

    /**
     * 权限弹框出现的时间
     */
    private static final String CHECK_PERMISSION_TIME = "checkPermissionTime";

    /**
     * 是否有新的反馈消息
     */
    public static boolean hasFeedBackMessage()
    {
        // Reads the current user's Section_ file through the application instance, so no Context
        // is needed. A user with no stored flag gets false.
        return getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(UserSystemUtil.getCurrentUserId()))
            .getBoolean(FEED_BACK_MESSAGE_TIP, false);
    }

    public static void setFeedBackMessageTip( boolean value )
    {
        // Writes to the same per-user file that hasFeedBackMessage reads, so the flag follows
        // whichever user is current at each call.
        SharedPreferences.Editor editor = getSharedPreferences(XSLApplicationLike.getInstance(),
            keyForUser(UserSystemUtil.getCurrentUserId()))
            .edit();
        editor.putBoolean(FEED_BACK_MESSAGE_TIP, value);
        editor.apply();
    }


    /**
     * Private, so callers go through the public wrappers below. Its default of false means that on
     * first use hasNotReloadDiscussionCircle returns true.
     */
    private static boolean hasReloadDiscussionCircle( Context context )
    {
        return getSharedPreferences(context)
                .getBoolean(HAS_RELOAD_DISCUSSION_CIRCLE, false);
    }

    /**
     * Defaults to true, so the tips show until setShowMyProrjectTips stores false. The value is
     * device-wide in the shared file, not kept per user.
     */
    public static boolean showMyProrjectTips( Context context )
    {
        return getSharedPreferences(context)
                .getBoolean(SHOE_MYP_ROJECT_TIPS, true);
    }

    public static void setShowMyProrjectTips( Context context, boolean isShowMyProrjectTips )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOE_MYP_ROJECT_TIPS, isShowMyProrjectTips);
        editor.apply();
    }

    /**
     * Returns the inverse of the stored flag: true until shouldReloadDiscussionCircle stores true,
     * and true again after shouldNotReloadDiscussionCircle stores false.
     */
    public static boolean hasNotReloadDiscussionCircle( Context context )
    {
        return !hasReloadDiscussionCircle(context);
    }

    private static void setHasReloadDiscussionCircle( Context context, boolean isBoolean )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(HAS_RELOAD_DISCUSSION_CIRCLE, isBoolean);
        editor.apply();
    }

    public static void shouldReloadDiscussionCircle( Context context )
    {
        setHasReloadDiscussionCircle(context, true);
    }

    public static void shouldNotReloadDiscussionCircle( Context context )
    {
        setHasReloadDiscussionCircle(context, false);
    }

    /**
     * Writes the literal key sorting to the shared file, so every user on the device shares one
     * value. No constant names this key.
     */
    public static void setSort( Context context, String type )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sorting", type);
        editor.apply();
    }

    /**
     * The key is TAG_NAME plus the current user id. Each user's tag name is therefore a separate
     * entry in the shared file, not in that user's Section_ file.
     */
    public static void setTagnames( Context context, String tagname )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TAG_NAME + UserSystemUtil.getCurrentUserId(), tagname);
        editor.apply();
    }

    /**
     * Returns "" when the key is absent. Android treats putString with a null value as a removal,
     * so a null passed to setParentname also reads back as "".
     */
    public static String getParentname( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString("Parentname", "");
    }

    public static void setParentname( Context context, String parentname )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Parentname", parentname);
        editor.apply();
    }

    /**
     * Nuber1 and Nuber2 are independent string slots in the shared file, each defaulting to an
     * empty string.
     */
    public static String getNuber1( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString("Nuber1", "");
    }

    public static String getNuber2( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString("Nuber2", "");
    }

    public static void setNuber1( Context context, String nuber1 )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Nuber1", nuber1);
        editor.apply();
    }

    public static void setNuber2( Context context, String nuber2 )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Nuber2", nuber2);
        editor.apply();
    }

    /**
     * The setter takes no value and always writes true, so this flag only moves from false to true
     * through these two methods.
     */
    public static boolean getIsAddedShortCut( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean("shortCut", false);
    }

    public static void setAddedShortCut( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("shortCut", true);
        editor.apply();
    }

    /**
     * Returns -1 when saveLastVersion was never called, which gives callers a value to compare
     * against the current version.
     */
    public static int getLastVersion( Context context )
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt("lastVersion", -1);
    }

    public static void saveLastVersion( Context context, int newVersion )
    {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lastVersion", newVersion);
        editor.apply();
    }

    /**
     * Writes to the Section_ file of the userId passed in, not the current user's. getQrCodeUrl
     * must be given the same userId to read the URL back.
     */
    public static void saveFollowupQrCodeUrl( Context context, String userId, String url )
    {
        SharedPreferences sp = getSharedPreferences(context, keyForUser(userId));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qrCodeUrl", url);
        editor.apply();
    }

    /**
     * Builds the file name for one user's preferences: user id 42 gives Section_42. String.format
     * renders a null id as Section_null, so every call made without a user id shares that one
     * file.
     */
    private static String keyForUser( String userId )
    {
        return String.format("Section_%s", userId);
    }

    public static String getQrCodeUrl( Context context, String userId )
    {
        SharedPreferences sp = getSharedPreferences(context, keyForUser(userId));
        return sp.getString("qrCodeUrl", "");
    }

    /**
     * Builds a key inside a user's Section_ file, with a space before the id, so subject 5 gives
     * the key hide_banner_for 5.
     */
    private static String hideBannerKey( String othersId )
    {
        return "hide_banner_for " + othersId;
    }

    /**
     * Marks the banner as hidden for one subject inside the current user's file, so other users on
     * the device are not affected. Only true is ever written here.
     */
    public static void setHideBannerForPatient( Context ctx, String subjectId )
    {
        String userId = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(ctx, keyForUser(userId));
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(hideBannerKey(subjectId), true);
        editor.apply();
    }

    /**
     * 是否现实怀线上气泡
     *
     * @return
     */
    public static boolean hasConsciousOffMenu()
    {
        // Read for each user separately, defaulting to false until saveConsciousOffMenu stores
        // true for that user.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getBoolean(CONSCIOUS_OFF_MENU, false);
    }

    /**
     * 标志用户已经知道切换成线下模式
     *
     */
    public static void saveConsciousOffMenu()
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CONSCIOUS_OFF_MENU, true);
        editor.apply();
    }

    /**
     * 拿到消息推送的状态
     *
     * @return
     */
    public static int getPushStatus()
    {
        // Defaults to 1, the on state, for a user who never changed the switch.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getInt(NOT_REMIND_PATIENT_MESSAGE, 1);
    }

    /**
     * 保存消息推送的开关状态
     *
     * not_remind_flag 0的时候是关闭的状态，1的时候是开启的状态
     */
    public static void setPushStatus( int not_remind_flag )
    {
        // Stores the int as given with no range check, so any value is saved and returned
        // unchanged by getPushStatus.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NOT_REMIND_PATIENT_MESSAGE, not_remind_flag);
        editor.apply();
    }

    /**
     * 拿到用户设置的接收社区消息的标志位
     *
     * @return
     */
    public static int getSocialPushStatus()
    {
        // Defaults to 1, meaning receive, so a new user gets social pushes until
        // setSocialPushStatus stores 0.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getInt(RECIEVE_SOCIAL_PUSH, 1);
    }

    /**
     * 保存接收社区消息的标识
     *
     * @param status 0：不接收，1：接收
     */
    public static void setSocialPushStatus( int status )
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(RECIEVE_SOCIAL_PUSH, status);
        editor.apply();
    }

    /**
     * 拿到当前用户的积分数量
     *
     * @return
     */
    public static String getCreditsCount()
    {
        // The credit count is kept as a String in the per-user file. The default "0" is returned
        // for a user with no cached count.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getString(INTEGRATION_COUNT, "0");
    }

    /**
     * 拿用于邀请授权码
     *
     * @return
     */
    public static String getInviteCode()
    {
        // Returns the string "0", not an empty string, when no code has been saved for the current
        // user.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getString(INVITE_CODE, "0");
    }

    /**
     * 保存用户的邀请授权码
     *
     * @param code
     */
    public static void setInviteCode( String code )
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(INVITE_CODE, code);
        editor.apply();
    }

    /**
     * 获取最近一次同步的时间戳
     */
    public static String getLastSynchronizeTime()
    {
        // Returns "" until setLastSynchronizeTime has run for this user.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getString(LAST_SYNCHRONIZE_TIME, "");
    }

    /**
     * 设置最近一次同步的时间戳
     *
     * @param timeStamp
     */
    public static void setLastSynchronizeTime( String timeStamp )
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LAST_SYNCHRONIZE_TIME, timeStamp);
        editor.apply();
    }

    /**
     * 获取指南校对的时间
     */
    public static long getLastVerificationTime()
    {
        // Stored as a long for each user. Returns 0 when it has never been set for the current
        // user.
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getLong(LAST_VERIFICATION_TIME, 0);
    }

    /**
     * 设置指南校对的时间
     *
     * @param timeStamp
     */
    public static void setLastVerificationTime( long timeStamp )
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LAST_VERIFICATION_TIME, timeStamp);
        editor.apply();
    }

    /**
     * True by default. setMedicalAffixSort names its parameter isAscending, so true is read as
     * ascending order.
     */
    public static boolean getMedicalAffixSort()
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        return sp.getBoolean(MEDICAL_AFFIX_SORT, true);
    }

    public static void setMedicalAffixSort( boolean isAscending )
    {
        String uid = UserSystemUtil.getCurrentUserId();
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance(), keyForUser(uid));
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MEDICAL_AFFIX_SORT, isAscending);
        editor.apply();
    }

    /**
     * Device-wide in the shared file, and true until fobbidenCooperationTips writes false.
     */
    public static boolean showCooperationTips( )
    {
        return getSharedPreferences(XSLApplicationLike.getInstance())
            .getBoolean(SHOW_COOPERATION_TIPS, true);
    }


    public static void fobbidenCooperationTips( )
    {
        // Chains edit, put and apply in one expression, with the same effect as the multi-line
        // setters.
        getSharedPreferences(XSLApplicationLike.getInstance()).edit().putBoolean(SHOW_COOPERATION_TIPS, false).apply();
    }


    /**
     * 拿到缓存的存活时间，默认90天
     *
     * @return
     */
    public static long getCacheLife( )
    {
        // The key is cache_clean_interval_<uid>, so each user has their own cache lifetime in the
        // shared file. The default is 90 days in milliseconds: 90 × 24 × 60 × 60 × 1000 =
        // 7,776,000,000. That is more than Integer.MAX_VALUE, so the leading 90L keeps the product
        // in long arithmetic instead of letting it overflow as an int.
        return getSharedPreferences(XSLApplicationLike.getInstance())
                .getLong(CACHE_CLEAN_INTERVAL + "_" + UserSystemUtil.getCurrentUserId(), 90L * 24 * 60 * 60 * 1000L);
    }

    /**
     * 设置缓存的存活时间
     * @param interv
     */
    public static void setCacheLife( long interv )
    {
        // Must build the key exactly as getCacheLife does, underscore included, or the stored
        // value would never be read back.
        getSharedPreferences(XSLApplicationLike.getInstance()).edit().putLong(CACHE_CLEAN_INTERVAL
                + "_"+UserSystemUtil.getCurrentUserId(), interv).apply();
    }

    /**
     * 拿到上次检查缓存文件大小的时间
     * @return
     */
    public static long getCacheCheckTime( )
    {
        // Returns 0 for a user whose check time has never been recorded.
        return getSharedPreferences(XSLApplicationLike.getInstance())
            .getLong(CACHE_CLEAN_TIME + "_" + UserSystemUtil.getCurrentUserId(), 0);
    }

    /**
     * 设置这次的检查时间
     * @param interv
     */
    public static void setCacheCheckTime( long interv )
    {
        getSharedPreferences(XSLApplicationLike.getInstance())
            .edit().putLong(CACHE_CLEAN_TIME + "_" + UserSystemUtil.getCurrentUserId(), interv).apply();
    }
    /**
     * 用户是否已经登录过
     *
     * @return
     */
    public static boolean getCurrentUserFirstLogin()
    {
        // A single device-wide boolean under currentLogin, not keyed by user id. It reads false
        // until setCurrentUserFirstLogin stores true.
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("currentLogin", false);
    }
    /**
     * 标志用户已经登录
     *
     */
    public static void setCurrentUserFirstLogin(boolean login)
    {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("currentLogin", login);
        editor.apply();
    }


    /**
     * Returns false until setAudioPermission runs; that setter takes no argument and always writes
     * true.
     */
    public static boolean getAudioPermission()
    {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("audioPermission", false);
    }

    public static void setAudioPermission( )
    {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("audioPermission", true);
        editor.apply();
    }


    /**
     * Rebuilds the cached boot banner from five keys suffixed with the current user id, or with an
     * empty suffix when nobody is logged in, so the logged-out state has its own banner. Returns
     * null unless the stored id is positive. A missing id reads as -1, and setBootBanner(null)
     * also stores -1. Example: for user 42 with banner_id_42 = 3, the result is a BannerInfo with
     * id 3 plus the title, picture URL, action and param saved beside it.
     */
    public static BannerInfo getBootBanner()
    {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        String uid = UserSystemUtil.hasUserLogin() ? UserSystemUtil.getCurrentUserId() : "";
        int bannerId = sp.getInt("banner_id_" + uid, -1);
        String url = sp.getString("banner_url_" + uid, null);
        BannerInfo info = null;
        if (bannerId > 0)
        {
            info = new BannerInfo();
            info.setBannerId(bannerId);
            String title = sp.getString("banner_title_" + uid, null);
            info.setTitle(title);
            info.setPicUrl(url);
            String bannerAction = sp.getString("banner_action_" + uid, null);
            info.setAction(bannerAction);
            String actionParam = sp.getString("banner_param_" + uid, null);
            info.setActionParam(actionParam);
        }

        return info;
    }

    /**
     * Writes all five banner keys in one editor, so they are committed together by the single
     * apply.
     */
    public static void setBootBanner( BannerInfo info )
    {
        SharedPreferences.Editor editor = getSharedPreferences(XSLApplicationLike.getInstance()).edit();
        String uid = UserSystemUtil.hasUserLogin() ? UserSystemUtil.getCurrentUserId() : "";
        // A null banner is replaced by one with id -1, so the id key is overwritten rather than
        // left holding an older banner. getBootBanner then returns null because -1 is not
        // positive.
        if (info == null)
        {
            info = new BannerInfo();
            info.setBannerId(-1);
        }

        editor.putInt("banner_id_" + uid, info.getBannerId());
        editor.putString("banner_title_" + uid, info.getTitle());
        editor.putString("banner_url_" + uid, info.getPicUrl());
        editor.putString("banner_action_" + uid, info.getAction());
        editor.putString("banner_param_" + uid, info.getActionParam());
        editor.apply();
    }

    /**
     * Opens the shared FILE_NAME store in MODE_PRIVATE. Every method that does not use a per-user
     * file goes through here.
     */
    private static SharedPreferences getSharedPreferences( Context context )
    {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens any named store. It is used with keyForUser to reach a user's Section_ file.
     */
    private static SharedPreferences getSharedPreferences( Context context, String fileName )
    {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The key puts the user id first with no separator, for example 42editRecordId, unlike the
     * underscore-suffixed keys elsewhere.
     */
    public static void setEditRecordId( String recordId ) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UserSystemUtil.getCurrentUserId() + "editRecordId", recordId);
        editor.apply();
    }




    /**
     * A single device-wide slot, so saving a project id replaces any earlier one whichever user
     * saved it.
     */
    public static void setTrainProjectId(String projectId) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("trainProjectId", projectId);
        editor.apply();
    }

    public static String getTrainProjectId() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("trainProjectId", "");
    }





    /**
     * setTrainActive and getTrain share the isShowTrain key, which defaults to false.
     */
    public static void setTrainActive(boolean isActive) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowTrain", isActive);
        editor.apply();
    }

    public static boolean getTrain() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowTrain", false);
    }

    public static void setShowAD(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowAd", isShow);
        editor.apply();
    }

    /**
     * Defaults to true, so ads show until setShowAD stores false.
     */
    public static boolean getShowAD() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowAd", true);
    }

    public static void setJumpMain(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isJumpMain", isShow);
        editor.apply();
    }

    /**
     * Defaults to true until setJumpMain stores false.
     */
    public static boolean getJumpMain() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isJumpMain", true);
    }

    /**
     * Stored as a String in the shared file, defaulting to an empty string.
     */
    public static void setPrivacyRequestTime(String privacyRequestTime) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("privacyRequestTime",privacyRequestTime);
        editor.apply();
    }

    public static String getPrivacyRequestTime() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("privacyRequestTime", "");
    }
    /**
     * lastModified and ifModifiedSince are two separate device-wide string keys, each defaulting
     * to an empty string.
     */
    public static void setLastModified(String lastModified) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastModified", lastModified);
        editor.apply();
    }

    public static String getLastModified() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("lastModified", "");
    }
    public static void setIfModifiedSince(String setIfModifiedSince) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ifModifiedSince", setIfModifiedSince);
        editor.apply();
    }

    public static String getIfModifiedSince() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("ifModifiedSince", "");
    }
    /**
     * Writes the flag that isShowPrivacy reads, which defaults to false on the read side.
     */
    public static void setShowPrivacy(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowPrivacy", isShow);
        editor.apply();
    }


    public static void setIsAgreeUserAgreementAndPrivacyPolicy(boolean isAgree){
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAgreeUserAgreementAndPrivacyPolicy", isAgree);
        editor.apply();
    }

    /**
     * Defaults to false, so the user counts as not having agreed until true is stored.
     */
    public static boolean getIsAgreeUserAgreementAndPrivacyPolicy(){
        return getSharedPreferences(XSLApplicationLike.getInstance()).getBoolean("isAgreeUserAgreementAndPrivacyPolicy",false);
    }

    public static boolean isShowPrivacy() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowPrivacy",false);
    }


    /**
     * Returns 0 when neither setNPStatus nor initNpsStatus has stored a value.
     */
    public static int getNPStatus(){
        return getSharedPreferences(XSLApplicationLike.getInstance()).getInt(SHOE_MAIN_NPS, 0);
    }

    public static void setNPStatus(int npStatus){
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SHOE_MAIN_NPS, npStatus);
        editor.apply();
        // Besides the preference, writes the value as text to npsStatus.txt in the current user's
        // directory. This second copy is what initNpsStatus loads back into the preference.
        FileUtils.redTexttoSd(BaseIOPlusUtils.makeUserDir(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId())+"/npsStatus.txt",String.valueOf(npStatus));
    }

    /**
     * Loads the status from the user's npsStatus.txt and stores it through setNPStatus, which also
     * rewrites the same file with the parsed value. A null or empty read becomes 0, since
     * TextUtils.isEmpty covers both, and the text 2 becomes 2. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException. Any exception is caught and ignored. If it
     * comes from the read or the parse, the preference is left unchanged. If it comes from the
     * file write inside setNPStatus, the preference has already been updated.
     */
    public static void initNpsStatus(){
        try{
            String s = FileUtils.readSDFile(BaseIOPlusUtils.makeUserDir(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId())+"/npsStatus.txt");
            setNPStatus(Integer.valueOf(TextUtils.isEmpty(s)?"0":s));
        }catch (Exception e){
        }
    }

    public static void setShowPhoneDialog(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowPhoneDialog", isShow);
        editor.apply();
    }
    /**
     * Both dialog flags default to true, so each dialog shows until its setter stores false.
     */
    public static boolean getShowPhoneDialog() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowPhoneDialog", true);
    }
    public static void setShowSMSDialog(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowSMSDialog", isShow);
        editor.apply();
    }
    public static boolean getShowSMSDialog() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowSMSDialog", true);
    }

    /**
     * The key combines the current user id, or an empty string when logged out, with the project
     * id. User 42 and project 7 give project_psd_42_7; logged out, the same project gives
     * project_psd__7. getUserProjectPsd and clearProjectPasswordById rebuild the key the same way.
     * The value is stored exactly as given.
     */
    public static void setUserProjectPsd(String projectId, String password) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("project_psd_"+(UserSystemUtil.hasUserLogin()?UserSystemUtil.getCurrentUserId(): "")+"_" + projectId, password);
        editor.apply();
    }

    public static String getUserProjectPsd(String projectId) {
        SharedPreferences sp =  getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("project_psd_"+(UserSystemUtil.hasUserLogin()?UserSystemUtil.getCurrentUserId(): "")+"_" + projectId, "");
    }

    /**
     * Removes only the entry for the current login scope. The same project's password saved under
     * another user id stays.
     */
    public static void clearProjectPasswordById(String projectId) {
        clearByKey("project_psd_"+(UserSystemUtil.hasUserLogin()?UserSystemUtil.getCurrentUserId(): "")+"_" + projectId);
    }

    /**
     * Removes a key from the shared file only; keys in Section_ files are untouched. Removing a
     * key that is not there changes nothing.
     */
    public static void clearByKey(String key){
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Uses the same user and project key scheme as the password methods, under the project_uid_
     * prefix.
     */
    public static void setProjectUserId(String projectId, String uid) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("project_uid_"+(UserSystemUtil.hasUserLogin()?UserSystemUtil.getCurrentUserId(): "")+"_" + projectId, uid);
        editor.apply();
    }

    public static String getProjectUserId(String projectId) {
        SharedPreferences sp =  getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getString("project_uid_"+(UserSystemUtil.hasUserLogin()?UserSystemUtil.getCurrentUserId(): "")+"_" + projectId, "");
    }

    /**
     * 拿到权限弹框出现的时间
     * @return
     */
    public static long getCheckPermissionTime( )
    {
        // Device-wide, and 0 until setCheckPermissionTime stores a value.
        return getSharedPreferences(XSLApplicationLike.getInstance())
            .getLong(CHECK_PERMISSION_TIME, 0);
    }

    /**
     * 设置权限弹框出现的时间
     * @param interval
     */
    public static void setCheckPermissionTime( long interval )
    {
        // Stores the given long unchanged; it is the value that getCheckPermissionTime returns.
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CHECK_PERMISSION_TIME, interval);
        editor.apply();
    }

    public static void setShowAINewTips(boolean isShow) {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShowAINewTips", isShow);
        editor.apply();
    }
    /**
     * Defaults to true, so the tips show until setShowAINewTips stores false.
     */
    public static boolean isShowAINewTips() {
        SharedPreferences sp = getSharedPreferences(XSLApplicationLike.getInstance());
        return sp.getBoolean("isShowAINewTips", true);
    }
}
