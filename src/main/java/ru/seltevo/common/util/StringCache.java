/*
 * Interns strings: equal strings resolve to one cached instance while the count of strings added
 * by intern stays below size. Null and new strings arriving after that are returned unchanged.
 */
package ru.seltevo.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StringCache {
    private final int size;
    private final AtomicInteger count = new AtomicInteger();
    private final ConcurrentMap<String, String> cache;

    public StringCache(int size) {
        this.size = size;
        this.cache = new ConcurrentHashMap<>(Math.max(8, size));
    }

    /**
     * Defaults are stored without touching count, so they do not use up the size budget.
     */
    public StringCache(int size, String ... defaults) {
        this.size = size;
        this.cache = new ConcurrentHashMap<>(Math.max(8, size));
        for (String def : defaults) {
            this.cache.put(def, def);
        }
    }

    public String intern(String string) {
        if (string == null) {
            return string;
        }
        String result = cache.get(string);
        if (result != null) {
            return result;
        }
        if (count.get() < size) {
            // count goes up only when this call's putIfAbsent actually inserted; a concurrent
            // winner's instance is returned instead.
            result = cache.putIfAbsent(string, string);
            if (result == null) {
                count.incrementAndGet();
                result = string;
            }
            return result;
        } else {
            return string;
        }
    }
}
