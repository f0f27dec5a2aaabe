/*
 * Process-wide in-memory key/value store for handing objects between components. The holder class
 * creates the single instance lazily and thread-safely on the first getInstance call.
 */
package com.welveza.followup.utils;

import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class MemoryStore {

    private ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();

    public static final String KEY_GROUP_NOTIFICATION = "KEY_GROUP_NOTIFICATION";


    private MemoryStore() {

    }

    private static class InstanceHolder {
        private static MemoryStore memoryStore = new MemoryStore();
    }

    public static MemoryStore getInstance() {
        return InstanceHolder.memoryStore;
    }

    @Nullable
    public Object get(String key) {
        return data.get(key);
    }

    @Nullable
    public Object getAndClear(String key) {
        // Removes and returns in one atomic step, so a value handed over this way is consumed
        // once.
        return data.remove(key);
    }

    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so passing null throws.
        data.put(key, value);
    }

    public void remove(String key) {
        data.remove(key);
    }
}
