package com.welveza.xslwebview.util;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

/**
 * Tells the web screens of a change of what they show (e.g. {action: "update_title",
 * update_title: title}), as the local broadcast ACTION_UI_CHANGE with the data as string extras.
 */
public class BroadcastUtil {

    public static final String ACTION_UI_CHANGE = "com.welveza.xslwebview.UI_CHANGE";

    public static void notifyUIChange(Context context, ArrayMap<String, String> data) {
        Intent intent = new Intent(ACTION_UI_CHANGE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
