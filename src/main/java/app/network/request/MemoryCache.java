/*
 * One static map shared by the whole process; put replaces any value under the same key, and get
 * returns null for a key that was never stored.
 */
package app.network.request;

import java.util.HashMap;

/**
 * Simple object that stores key-value in memory.
 */
public class MemoryCache {

    private static HashMap<String, String> cache = new HashMap<String, String>();

    public static String get(String key) {
        try {
            return cache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    public static void remove(String key) {
        cache.remove(key);
    }

    public static void clear() {
        cache.clear();
    }
}
