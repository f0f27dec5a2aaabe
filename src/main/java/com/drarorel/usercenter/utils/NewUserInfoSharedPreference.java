package com.drarorel.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Hospital;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The signed-in user's profile as the user centre last sent it (one JSON object).
 */
public class NewUserInfoSharedPreference {
    private static final String PREF_NAME = "xsl_user_center_profile";
    private static final String KEY_PROFILE = "profile";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(Context context, JsonObject profile) {
        prefs(context).edit().putString(KEY_PROFILE, profile == null ? null : profile.toString()).apply();
    }

    /**
     * The stored profile, or an empty object when none is stored.
     */
    public static JsonObject getUserInfo(Context context) {
        String json = prefs(context).getString(KEY_PROFILE, null);
        if (json == null) {
            return new JsonObject();
        }
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public static String getString(Context context, String key) {
        JsonElement element = getUserInfo(context).get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static int getInt(Context context, String key) {
        JsonElement element = getUserInfo(context).get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    /**
     * The name field of a nested object such as hospital or doctorTitle, or "" when it is absent.
     */
    public static String getName(Context context, String key) {
        JsonElement element = getUserInfo(context).get(key);
        if (element == null || !element.isJsonObject()) {
            return "";
        }
        JsonElement name = element.getAsJsonObject().get("name");
        return name == null || name.isJsonNull() ? "" : name.getAsString();
    }

    public static Company getCompany(Context context) {
        JsonElement element = getUserInfo(context).get("company");
        return element == null || !element.isJsonObject() ? null : new Gson().fromJson(element, Company.class);
    }

    public static Hospital getHospital(Context context) {
        JsonElement element = getUserInfo(context).get("hospital");
        return element == null || !element.isJsonObject() ? null : new Gson().fromJson(element, Hospital.class);
    }

    public static void removeUserInfo(Context context) {
        prefs(context).edit().remove(KEY_PROFILE).commit();
    }
}
