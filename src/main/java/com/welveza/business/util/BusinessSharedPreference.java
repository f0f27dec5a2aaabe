/*
 * Keeps business state in one private SharedPreferences file: a per-user set of project ids, a
 * per-project flag for a floating-window tip, and a per-user JSON cache of the project list.
 * User-scoped keys append UserSystem.getUserId to a prefix, so each user reads a separate set and
 * list. Writes use apply, which updates memory at once and writes to disk asynchronously.
 */
package com.welveza.business.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welveza.business.module.ProjectInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessSharedPreference {
    private static final String BUSINESS_SYSTEM = "business_system";
    /**
     * Prefix for the id set, so a user whose id is 42 reads and writes the key id_list_42.
     */
    private static final String KEY_ID_LIST = "id_list_";
    private static final String KEY_BANNER_SHOWED = "banner_showed_";
    private static final String KEY_PROJECT_INFOS = "project_info_";


    public static void addProjectId(Context context, String id) {
        // Copies the stored set before adding, because Android forbids modifying the instance that
        // getStringSet returns. A duplicate id skips the write.
        Set<String> set = new HashSet<>(getIdSet(context));
        if (!set.contains(id)) {
            set.add(id);
            setIdSet(context, set);
        }
    }

    private static void setIdSet(Context context, Set<String> set) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BUSINESS_SYSTEM, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet(KEY_ID_LIST + UserSystem.getUserId(context), set);
        edit.apply();
    }

    public static Set<String> getIdSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BUSINESS_SYSTEM, Context.MODE_PRIVATE);
        String key = KEY_ID_LIST + UserSystem.getUserId(context);
        // Falls back to a new empty set when nothing is stored for this user. Callers must not
        // modify the returned set, which is why the writers copy it.
        return sharedPreferences.getStringSet(key, new HashSet<String>());
    }

    public static boolean isInProject(Context context, String projectId) {
        return getIdSet(context).contains(projectId);
    }

    public static void removeProject(Context context, String id) {
        Set<String> idSet = new HashSet<>(getIdSet(context));
        idSet.remove(id);
        setIdSet(context, idSet);
    }

    public static boolean showFloatingWindowTips(Context context, int projectId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BUSINESS_SYSTEM, Context.MODE_PRIVATE);
        // Keyed by project id only, not by user, and returns true when no value is stored.
        return sharedPreferences.getBoolean(KEY_BANNER_SHOWED + projectId, true);
    }

    public static void setProjectInfos(Context context, List<ProjectInfo> projectInfos) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BUSINESS_SYSTEM, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_PROJECT_INFOS + UserSystem.getUserId(context), new Gson().toJson(projectInfos));
        edit.apply();
    }

    public static List<ProjectInfo> getProjectInfos(Context context) {
        List<ProjectInfo> projectInfos = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BUSINESS_SYSTEM, Context.MODE_PRIVATE);
        String key = KEY_PROJECT_INFOS + UserSystem.getUserId(context);
        String string = sharedPreferences.getString(key, "");
        // A missing entry reads as the empty string and yields an empty list rather than null.
        // Otherwise the JSON is parsed back into a list through a TypeToken.
        if (!TextUtils.isEmpty(string)) {
            projectInfos = new Gson().fromJson(string, new TypeToken<List<ProjectInfo>>() {
            }.getType());
        }
        return projectInfos;
    }
}
