package com.drarorel.dossier.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps lists of objects as JSON in a SharedPreferences file, one list per tag.
 */
public class ListDataSave {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static ListDataSave getInstance(Context context, String preferenceName) {
        return new ListDataSave(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                preferenceName);
    }

    /** Stores the list under the tag; a null list removes it. */
    public <T> void setDataList(String tag, List<T> dataList) {
        if (dataList == null) {
            preferences.edit().remove(tag).apply();
            return;
        }
        preferences.edit().putString(tag, gson.toJson(dataList)).apply();
    }

    /** The list stored under the tag, each item read as the given class; empty when none. */
    public <T> List<T> getDataList(String tag, Class<T> itemClass) {
        List<T> list = new ArrayList<>();
        String json = preferences.getString(tag, null);
        if (json == null) {
            return list;
        }
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, itemClass));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }
}
