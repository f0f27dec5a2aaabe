package com.drarorel.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session: user id, token and the sign-in mobile and password, plus the session key
 * handed to a visitor who has not signed in.
 */
public class UserInfoSharedPreference {
    private static final String PREF_NAME = "xsl_user_center_session";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_UNLOGIN_SESSION_KEY = "unLoginSessionKey";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSession(Context context, long userId, String userToken, String mobile, String password) {
        prefs(context).edit()
                .putLong(KEY_USER_ID, userId)
                .putString(KEY_USER_TOKEN, userToken)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public static long getUserId(Context context) {
        return prefs(context).getLong(KEY_USER_ID, 0L);
    }

    public static String getUserToken(Context context) {
        return prefs(context).getString(KEY_USER_TOKEN, "");
    }

    public static String getMobile(Context context) {
        return prefs(context).getString(KEY_MOBILE, "");
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PASSWORD, "");
    }

    public static String getUnLoginSessionKey(Context context) {
        return prefs(context).getString(KEY_UNLOGIN_SESSION_KEY, "");
    }

    public static void setUnLoginSessionKey(Context context, String sessionKey) {
        prefs(context).edit().putString(KEY_UNLOGIN_SESSION_KEY, sessionKey).apply();
    }

    /**
     * Drops the stored password together with the token it signed in with; the mobile stays for
     * the next sign-in.
     */
    public static void clearPassword(Context context) {
        prefs(context).edit()
                .remove(KEY_PASSWORD)
                .remove(KEY_USER_TOKEN)
                .remove(KEY_USER_ID)
                .commit();
    }

    public static void clearUserInfo(Context context) {
        prefs(context).edit()
                .remove(KEY_USER_ID)
                .remove(KEY_USER_TOKEN)
                .remove(KEY_PASSWORD)
                .commit();
    }
}
