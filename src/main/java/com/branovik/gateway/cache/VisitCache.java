/*
 * Wraps a ConcurrentHashMap keyed by string so values can be read and replaced from several
 * threads; getCacheMap hands out the live map, so iteration sees later puts and clear. Null keys
 * or values throw NullPointerException.
 */
package com.branovik.gateway.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * description：内存访问统计缓存，按字符串键存放
 * </p>
 */
public class VisitCache<T> {

    private final ConcurrentHashMap<String, T> cacheMap = new ConcurrentHashMap<>();

    public T get(String key) {
        return cacheMap.get(key);
    }

    public void put(String key, T value) {
        cacheMap.put(key, value);
    }

    public void clear() {
        cacheMap.clear();
    }

    public ConcurrentHashMap<String, T> getCacheMap() {
        return cacheMap;
    }
}
