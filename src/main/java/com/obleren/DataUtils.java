/*
 * Flattens an Android Bundle into a new HashMap. When a Bundle value is a Serializable Map, its
 * entries are merged into the top level instead of storing the map itself.
 */
package com.obleren;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataUtils {

    public static Map<String, Object> bundleToMap(Bundle data) {
        Map<String, Object> dataMap = new HashMap<>();
        toMap(dataMap, data);
        return dataMap;
    }

    private static <T> void toMap(Map<String, Object> dataMap, T t) {
        boolean isBundle = (t instanceof Bundle);
        for (String key : isBundle ? ((Bundle) t).keySet() : ((Map) t).keySet()) {
            if (isBundle) {
                Bundle bundle = (Bundle) t;
                Serializable serializable = bundle.getSerializable(key);
                if (serializable instanceof Map) {
                    // Keys from the nested map share the same dataMap, so a nested key with the
                    // same name as a Bundle key overwrites it. Map values are copied as they are,
                    // so flattening goes only one level deep.
                    toMap(dataMap, serializable);
                } else {
                    dataMap.put(key, bundle.getSerializable(key));
                }
            } else {
                //noinspection all
                dataMap.put(key, ((Map) t).get(key));
            }
        }
    }
}
