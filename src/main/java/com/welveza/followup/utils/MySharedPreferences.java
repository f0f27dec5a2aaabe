/*
 * Persists small device-wide, per-user and per-patient flags and strings in SharedPreferences.
 * Values live in four kinds of files: the shared mycasessp file, a per-user Section_ file, a
 * per-user-and-patient key_ file, and a separate fn file for the first audio-permission check.
 * Methods keyed on the current user read UserSystemUtil.getCurrentUserId() on every call, so after
 * a user switch they read and write a different file. Writes use apply(), which updates the
 * in-memory copy at once and saves to disk in the background.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welveza.followup.application.XSLApplicationLike;

public class MySharedPreferences {
    //自定义SharedPreferences文件名
    private static final String FILE_NAME = "mycasessp";

    private static final String TAG_NAME = "tagname";
    /**
     * getTagnames builds its key from this field while setTagnames uses TAG_NAME. Both hold
     * tagname, so for user 42 both use the key tagname42 in mycasessp.
     */
    private static String TAGNAME = "tagname";



    // 标记是否有意登出
    private static final String CONSCIOUS_OFF_MENU = "consciousOffMenu";

    private static final String INVITE_CODE = "inviteCode";

    private static final String FOLLOWUP_AUDIO_CHECK_PERMISSION = "isFirstCheckPermission4FollowUp";


    public static void setTagnames(Context context, String tagnames) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The user id is appended with no separator, giving each user a separate tag entry inside
        // the shared file.
        editor.putString(TAG_NAME + UserSystemUtil.getCurrentUserId(), tagnames);
        editor.apply();
    }

    public static String getTagnames(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // When nothing is stored under this key in the FILE_NAME file, this returns 全部病历.
        return sp.getString(TAGNAME + UserSystemUtil.getCurrentUserId(), "全部病历");
    }


    public static String getParentname(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Read from the shared file under a fixed key, not per user. Returns an empty string when
        // unset.
        return sp.getString("Parentname", "");
    }

    /**
     * 根据id获取KEY_NAME
     */
    private static String keyForUser(String uid) {
        // Example: uid 42 gives Section_42, which is used as a whole preferences file name, so
        // each user gets a separate file.
        return String.format("Section_%s", uid);
    }

    /**
     * 获取 hideBanner key
     */
    private static String hideBannerKey(String patientId) {
        // The space before the id is part of the key: patient p1 gives hide_banner_for p1.
        return "hide_banner_for " + patientId;
    }

    /**
     * 记录该患者隐藏 banner
     */
    public static void setHideBannerForPatient(Context context, String patientId) {
        // Only true is ever written here, into the current user's Section_ file.
        SharedPreferences preferences = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(hideBannerKey(patientId), true);
        edit.apply();
    }

    /**
     * 是否有意登出
     */
    public static boolean hasConsciousOffMenu() {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Defaults to false, and saveConsciousOffMenu writes only true, so this class never turns
        // the flag back off.
        return sharedPreferences.getBoolean(CONSCIOUS_OFF_MENU, false);
    }

    /**
     * 保存有意登出状态
     */
    public static void saveConsciousOffMenu() {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(CONSCIOUS_OFF_MENU, true);
        edit.apply();
    }

    /**
     * 获取用户的邀请码
     */
    public static String getInviteCode() {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns the string 0 when no code has been saved for this user.
        return sharedPreferences.getString(INVITE_CODE, "0");
    }


    /**
     * 保存用户的邀请码
     */
    public static void setInviteCode(String inviteCode) {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(INVITE_CODE, inviteCode);
        edit.apply();
    }


    public static boolean getAudioPermission() {
        // Stored in the shared file, so the flag covers every user on the device.
        // setAudioPermission, its only writer here, always writes true.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("audioPermission", false);
    }


    public static void setAudioPermission() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("audioPermission", true);
        edit.apply();
    }


    private static final String VISITS_TIME = "visitsTime";

    public static String getVisitsTime() {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Falls back to StringUtils.EMPTY_STRING when nothing is saved for the current user.
        return sharedPreferences.getString(VISITS_TIME, StringUtils.EMPTY_STRING);
    }


    public static void saveVisitsTime(String visitStime) {
        String key = keyForUser(UserSystemUtil.getCurrentUserId());
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(VISITS_TIME, visitStime);
        edit.apply();
    }

    /**
     * 首次进入查看录音检测权限
     */
    public static boolean isFirstCheckPermission4FollowUp(Context context) {
        // Uses its own fn file, not a per-user file. The first call returns true and records
        // false, so later calls return false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fn", Context.MODE_PRIVATE);
        boolean isFirstCheck = sharedPreferences.getBoolean(FOLLOWUP_AUDIO_CHECK_PERMISSION, true);
        if (isFirstCheck) {
            sharedPreferences.edit().putBoolean(FOLLOWUP_AUDIO_CHECK_PERMISSION, false).apply();
        }
        return isFirstCheck;
    }

    /**
     * 初次进入患教未有配置患教，需要设置默认患教
     */
    public static boolean isFirstSetDefaultSolution(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        // Stays true for the current user until setDefaultSolution writes false.
        return sharedPreferences.getBoolean("defaultSolution",true);
    }

    public static void setDefaultSolution(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("defaultSolution",false);
        edit.apply();
    }

    /**
     * 某个患者打开C端的开关
     */
    public static void saveOnOffWithPatientConsult(String patientId, boolean b) {
        String key = keyForUserPatient(UserSystemUtil.getCurrentUserId(), patientId);
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("patientConsult", b);
        edit.apply();
    }

    private static String keyForUserPatient(String uid, String patientId) {
        // Example: uid 42 and patient p1 give key_42_p1, a separate preferences file for each user
        // and patient pair.
        return String.format("key_%s", uid + "_" + patientId);
    }

    public static void saveOnOffWithMsgNotDisturb(String patientId, boolean b) {
        String key = keyForUserPatient(UserSystemUtil.getCurrentUserId(), patientId);
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("messagesDoNotDisturb", b);
        edit.apply();
    }

    public static boolean getOnOffWithPatientConsult(String patientId) {
        String key = keyForUserPatient(UserSystemUtil.getCurrentUserId(), patientId);
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Defaults to true, so the consult switch is on for a patient until it is saved as false.
        return sharedPreferences.getBoolean("patientConsult", true);
    }


    public static boolean getOnOffWithMsgNotDisturb(String patientId) {
        String key = keyForUserPatient(UserSystemUtil.getCurrentUserId(), patientId);
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Defaults to false, so do-not-disturb is off until it is saved as true.
        return sharedPreferences.getBoolean("messagesDoNotDisturb", false);
    }

    public static void saveFollowupQrCodeUrl(Context context, String userId, String url){
        // Takes the user id from the caller instead of the current session but uses the same
        // Section_ file layout, so getQrCodeUrl must be given the same id.
        SharedPreferences preferences = context.getSharedPreferences(keyForUser(userId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("qrCodeUrl", url);
        edit.apply();
    }

    public static String getQrCodeUrl(Context context, String userId){
        SharedPreferences preferences = context.getSharedPreferences(keyForUser(userId), Context.MODE_PRIVATE);
        return preferences.getString("qrCodeUrl", "");
    }

    public static void setShowPhoneDialog(boolean isShow) {
        SharedPreferences preferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isShowPhoneDialog", isShow);
        edit.apply();
    }

    public static boolean getShowPhoneDialog() {
        SharedPreferences preferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to true until false is saved. The setting lives in mycasessp and is shared by
        // all users.
        return preferences.getBoolean("isShowPhoneDialog", true);
    }

    public static void setShowSMSDialog(boolean isShow) {
        SharedPreferences preferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isShowSMSDialog", isShow);
        edit.apply();
    }

    public static boolean getShowSMSDialog() {
        SharedPreferences preferences = XSLApplicationLike.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Same default and shared-file scope as getShowPhoneDialog.
        return preferences.getBoolean("isShowSMSDialog", true);
    }
}
