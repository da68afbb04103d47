package com.brivatia.sunlogin.system;

import java.util.HashMap;
import java.util.Map;

/**
 * Application-wide hand-over store for objects passed between screens (for example the registered
 * user name from RegisterUI to LoginUIView, or the host info for the main screen). One instance is
 * held by SunloginApplication.getObjectMap. A value is usually taken once with getAndRemove.
 */
public class ObjectMap {

    private final Map<String, Object> mMap = new HashMap<>();

    public synchronized void put(String key, Object value) {
        mMap.put(key, value);
    }

    /**
     * @return the stored value, or null when none; the value stays stored.
     */
    public synchronized Object get(String key) {
        return mMap.get(key);
    }

    /**
     * @return the stored value, or null when none; the key is removed.
     */
    public synchronized Object getAndRemove(String key) {
        return mMap.remove(key);
    }

    public synchronized void remove(String key) {
        mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
