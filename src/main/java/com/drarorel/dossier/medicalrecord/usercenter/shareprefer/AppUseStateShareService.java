/*
 * Stores app usage settings in a private preferences file named "usestate" and hands them out
 * through a lazily created shared instance. Some boolean flags use one fixed key for every user.
 * The lockPwd flag and the pd string are stored under keys that end in "_" plus the current user
 * id, so each user keeps their own value. Every accessor first runs the inherited null check on
 * the preferences object, and each write goes through apply(), which saves in the background. A
 * counter under check_pd_times starts at 1 and can be set or reset.
 */
package com.drarorel.dossier.medicalrecord.usercenter.shareprefer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * APP使用状态相关的配置
 */
public class AppUseStateShareService extends ShareService
{
    private SharedPreferences sharedPreferences;
    
    /**
     * Filled on the first getInstance() call and reused after that; it is public, so other code
     * can also read or replace it directly.
     */
    public static AppUseStateShareService ausss;
    
    public static int CHECK_PD_MAX_TIMES = 5;
    
    private String CHECK_PD_TIMES = "check_pd_times";
    
    public AppUseStateShareService(Context context)
    {
        sharedPreferences = context.getSharedPreferences("usestate",
                Context.MODE_PRIVATE);
    }
    
    public static AppUseStateShareService getInstance()
    {
        if (null == ausss)
        {
            // The preferences file is opened with the object from XSLApplicationLike.getInstance()
            // as its Context.
            ausss = new AppUseStateShareService(XSLApplicationLike.getInstance());
        }
        return ausss;
    }
    
    public boolean isSaveDataModeOff()
    {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences
                .getBoolean("3GnetLimit", false);
    }
    
    public void setIsSaveDataModeOff(boolean isOff)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("3GnetLimit", isOff);
        editor.apply();
    }
    
    /**
     * 获取设置状态
     */
    public boolean getSavePhotoAlbum()
    {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getBoolean(
                "savevPhotoAlbum", true);
    }
    
    /**
     * 设置状态
     * 
     * @param isSaveIntoPhotoAlbum
     */
    public void setSavePhotoAlbum(boolean isSaveIntoPhotoAlbum)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("savevPhotoAlbum",
                isSaveIntoPhotoAlbum);
        editor.apply();
    }
    
    /**
     * 设置中的高清配置
     */
    public boolean getSaveHDImg()
    {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences
                .getBoolean("saveHDImg", true);
    }
    
    public void setSaveHDImg(boolean isSaveHDImg)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("saveHDImg", isSaveHDImg);
        editor.apply();
    }
    
    public boolean getOfflineModeState()
    {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences
                .getBoolean("offlineMode", true);
    }
    
    public void setOfflineModeState(boolean isOfflineMode)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("offlineMode", isOfflineMode);
        editor.apply();
    }
    
    public void updateOpenMyPD()
    {
        CheckSharePreferrence(sharedPreferences);
        // Acts only while the per-user flag is false: it then copies the value under the plain
        // lockPwd key into the per-user key, so once the per-user flag is true it is left alone.
        if (!isOpenMyPD())
        {
            setOpenMyPD(sharedPreferences.getBoolean(
                    "lockPwd", false));
        }
    }
    
    public boolean isOpenMyPD()
    {
        CheckSharePreferrence(sharedPreferences);
        // Key example: with current user id 42 this reads "lockPwd_42", and gives false when that
        // key is absent.
        return sharedPreferences.getBoolean("lockPwd" + "_"
                + UserSystemUtil.getCurrentUserId(), false);
    }
    
    public void setOpenMyPD(boolean isopen)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("lockPwd" + "_"
                + UserSystemUtil.getCurrentUserId(), isopen);
        editor.apply();
    }
    
    public String getMyPD()
    {
        CheckSharePreferrence(sharedPreferences);
        String pwd = sharedPreferences.getString("pd" + "_"
                + UserSystemUtil.getCurrentUserId(), "");
        // The per-user key wins; only when it is missing or empty is the plain "pd" key read, and
        // when both are empty the result is the empty string.
        if (TextUtils.isEmpty(pwd))
        {
            String oldPwd = sharedPreferences.getString("pd",
                    "");
            if (!TextUtils.isEmpty(oldPwd))
            {
                return oldPwd;
            }
        }
        return pwd;
    }
    
    public void setMyPDedit(String pdedit)
    {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(
                "pd" + "_"
                        + UserSystemUtil.getCurrentUserId(), pdedit);
        editor.apply();
    }
    
    public int getPdTimes()
    {
        CheckSharePreferrence(sharedPreferences);
        // Gives 1, not 0, when nothing has been stored yet, which matches the value clearPdTimes
        // writes.
        return sharedPreferences.getInt(CHECK_PD_TIMES, 1);
    }
    
    /**
     * 设置密码检查的次数
     * 
     * @param times
     */
    public void setPdTimes(int times)
    {
        CheckSharePreferrence(sharedPreferences);
        sharedPreferences.edit().putInt(CHECK_PD_TIMES, times).apply();
    }
    
    /**
     * 清空密码检验次数
     */
    public void clearPdTimes()
    {
        CheckSharePreferrence(sharedPreferences);
        // Writes 1 instead of removing the key, so a read after a reset and a read with no stored
        // value both give 1.
        sharedPreferences.edit().putInt(CHECK_PD_TIMES, 1).apply();
    }
}
