/*
 * Process-wide static holder: putValue saves each value's text under a key in one shared map,
 * getCache hands out that map itself, and a single listener can be stored and read back.
 */
package app.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static Map<String, String> cache = new HashMap<>();
    public static TrackerListener callback;


    public interface TrackerListener {
        void onEvent(String type, String content);
    }

    public static void init(Context context) {

    }


    public static void putValue(String key, Object value) {
        try {
            // A null value throws on toString and is skipped silently; putting an existing key
            // overwrites its text.
            cache.put(key, value.toString());
        } catch (Exception e) {
        }
    }

    public static TrackerListener getCallback() {
        return callback;
    }


    public static Map<String, String> getCache() {
        return cache;
    }


    public static void setCallback(TrackerListener callback) {
        try {
            Tracker.callback = callback;
        } catch (Exception e) {
        }
    }


}
