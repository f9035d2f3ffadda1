/*
 * Process-wide singleton that maps MemoryKey values to arbitrary objects and is created lazily by
 * getInstance.
 */
package com.ralnoto.wisdomtree.base;

import android.content.Context;

import java.util.HashMap;

public class MemoryCache {
    public enum MemoryKey {
        VERSION_INFO
    }
    private static MemoryCache memoryCache;
    private HashMap<MemoryKey, Object> cacheMap;

    private MemoryCache(){

    }

    public static MemoryCache getInstance(){
        if(memoryCache == null){

            memoryCache = new MemoryCache();

        }
        return memoryCache;
    }

    public void putCache(MemoryKey memoryKey, Object obj) {
        cacheMap.put(memoryKey, obj);
    }

    public Object getCache(MemoryKey memoryKey) {
        return cacheMap.get(memoryKey);
    }

    /**
     * The map exists only after init runs, so init must come before putCache and getCache. A
     * second call discards everything cached so far.
     */
    public void init(Context context) {
        cacheMap = new HashMap<>();
    }
}
