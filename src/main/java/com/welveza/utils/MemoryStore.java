/*
 * Process-wide in-memory key-value store backed by a ConcurrentHashMap, so threads can share it.
 * Values stay until they are removed or the process ends.
 */
package com.welveza.utils;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryStore {

    public static final String KEY_GROUP_NOTIFICATION = "KEY_GROUP_NOTIFICATION";

    private MemoryStore() {

    }

    public static MemoryStore getInstance() {
        return InstanceHolder.memoryStore;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so get, put or remove with a null key, or
     * put with a null value, throws NullPointerException.
     */
    private ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();


    public Object get(String key) {
        return data.get(key);
    }

    /**
     * Reads and removes in one atomic step, so only one of several concurrent callers gets the
     * value.
     */
    public Object getAndClear(String key) {
        return data.remove(key);
    }


    public void put(String key, Object o) {
        data.put(key, o);
    }

    public void remove(String key) {
        data.remove(key);
    }

    private static class InstanceHolder {

        private static MemoryStore memoryStore = new MemoryStore();
    }
}
