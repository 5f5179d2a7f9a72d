/*
 * Persistent string cache with expiry, keyed by a current key chosen through setKey before calling
 * put, getCachedValue or removeCurrent. Each value lives in a key-value store under its own key. A
 * JSON index stored under all_caches lists each key with its expiry in epoch milliseconds, and a
 * MemoryCache copy is checked first. getCaches loads the index and, while enabled, purges expired
 * entries from all three places, so most operations begin with it.
 */
package app.network.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonSyntaxException;
import com.talrator.freegames.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RequestCache {
    String tag = "Cache";
    Analytics storage;
    private boolean enabled = true;
    private boolean active = true;
    /**
     * When true, put updates only MemoryCache and leaves the stored value and the index alone.
     */
    private boolean forceRefresh = false;
    /**
     * Captured once when the object is created; a put sets the expiry from this moment.
     */
    final Long startTime = Calendar.getInstance().getTimeInMillis();
    private final Gson jsonParser;
    /**
     * Default lifetime in minutes; getTimeoutMillis turns 120 into 7,200,000 ms.
     */
    private Long timeoutMinutes = 120l;
    /**
     * Key used by getCachedValue, put and removeCurrent; it must be set through setKey before they
     * are called.
     */
    private String currentKey = "";

    /**
     * Index record that pairs a value's key with its expiry time in epoch milliseconds;
     * SerializedName fixes the JSON names key and time.
     */
    private class CacheEntry {
        @Expose
        @SerializedName("key")
        String key;

        @Expose
        @SerializedName("time")
        Long time;

        public CacheEntry(String key, Long time) {
            setKey(key);
            setTime(time);
        }

        public String getKey() {
            return key;
        }

        public Long getTime() {
            return time;
        }


        public void setKey(String key) {
            this.key = key;
        }

        public void setTime(Long time) {
            this.time = time;
        }
    }


    public RequestCache(Context context) {
        GsonBuilder builder = new GsonBuilder();
        // The date format applies only to Date values; index entries hold their times as Long
        // milliseconds.
        builder.setDateFormat("M/d/yy hh:mm a");

        jsonParser = builder.create();
        // Index and values share this one store, so cache keys must differ from all_caches, the
        // name the index itself is written under.
        storage = new Analytics(context, "m_request_cache", "m_request_cache", true);
    }


    /**
     * Loads the index. When the JSON is malformed, the exception is printed and an empty list
     * comes back.
     */
    public List<CacheEntry> getCaches() {
        List<CacheEntry> caches = new ArrayList<>();
        try {

            if (storage.getString("all_caches") != null) {
                Log.d(tag, "caches: all_caches " + storage.getString("all_caches"));
                caches.addAll(Arrays.asList(getJsonParser().fromJson(storage.getString("all_caches"), CacheEntry[].class)));
            }
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(tag, "caches: " + caches.size());
        if (isEnabled()) {
            List<String> expiredKeys = new ArrayList<>();
            for (int i = 0; i < caches.size(); i++) {
                if (isExpired(caches.get(i).getTime())) {
                    expiredKeys.add(caches.get(i).getKey());
                    // Its in-memory copy goes too.
                    MemoryCache.remove(caches.get(i).getKey());
                }
            }
            // Example: index [a expired, b] gives expiredKeys [a]; a's stored value is set to
            // null, b is kept, and [b] is saved as the new index in its original order.
            if (expiredKeys.size() > 0) {
                List<CacheEntry> updatedCaches = new ArrayList<>();
                for (int i = 0; i < caches.size(); i++) {
                    boolean keep = true;
                    for (int j = 0; j < expiredKeys.size(); j++) {
                        storage.putString(expiredKeys.get(j), null);
                        if (caches.get(i).getKey().equals(expiredKeys.get(j))) {
                            keep = false;
                        }


                    }

                    if (keep) {
                        updatedCaches.add(caches.get(i));
                    }

                }

                caches = updatedCaches;
                saveCaches(caches);
            }
        }
        return caches;
    }


    /**
     * Returns null when inactive. Otherwise it returns the in-memory copy if present, else the
     * stored value, but only when a live index entry exists for the current key.
     */
    public String getCachedValue() {
        if (!isActive()) {
            return null;
        }
        // Expired entries are dropped first, their in-memory copies too, so the in-memory copy
        // checked next is never older than its entry.
        List<CacheEntry> caches = getCaches();
        String value = MemoryCache.get(getKey());
        if (value != null) {
            return value;
        }

        boolean isExist = false;
        for (int i = 0; i < caches.size(); i++) {

            if (caches.get(i).getKey().equals(getKey())) {
                isExist = true;
                // Catches an entry that expires between the purge in getCaches and this check.
                if (isExpired(caches.get(i).getTime()) && isEnabled()) {
                    isExist = false;
                    remove(getKey());
                }
                break;
            }
        }

        if (isExist) {
            return storage.getString(getKey());
        }
        return null;
    }

    /**
     * Every put stamps the same expiry, startTime plus the timeout. With 120 minutes, an entry
     * written 100 minutes after this object was created expires 20 minutes later.
     */
    public Long getExpiryTime() {
        return getTimeoutMillis() + startTime;
    }

    public Gson getJsonParser() {
        return jsonParser;
    }

    public String getKey() {
        return currentKey;
    }

    public Long getTimeoutMillis() {
        return timeoutMinutes * 1000l * 60l;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }


    /**
     * With forceRefresh off, an index entry for the key gets the new expiry or a new entry is
     * appended. The value is then written under the key before the index is saved.
     */
    public void put(String value) {
        MemoryCache.put(getKey(), value);
        if (isForceRefresh()) {
            return;
        }

        Log.d(tag, "put: " + value);
        List<CacheEntry> caches = getCaches();
        boolean isNewCache = true;

        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).getKey().equals(getKey())) {
                caches.get(i).setTime(getExpiryTime());
                isNewCache = false;
                break;
            }
        }

        if (isNewCache) {
            caches.add(new CacheEntry(getKey(), getExpiryTime()));
        }

        storage.putString(getKey(), value);
        saveCaches(caches);
    }

    /**
     * Removes the last index entry matching the current key and then nulls its stored value, even
     * when no entry matched.
     */
    public void removeCurrent() {
        if (getKey() == null) {
            return;
        }

        MemoryCache.remove(getKey());
        List<CacheEntry> caches = getCaches();
        int index = -1;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).getKey().equals(getKey())) {
                index = i;
            }
        }
        if (index != -1) {
            caches.remove(index);
            saveCaches(caches);
        }
        storage.putString(getKey(), null);
    }

    /**
     * Same steps as removeCurrent but for an explicit key; getCachedValue calls it for an entry
     * found expired.
     */
    public void remove(String key) {
        MemoryCache.remove(key);
        List<CacheEntry> caches = getCaches();
        int index = -1;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).getKey().equals(key)) {
                index = i;
            }
        }
        if (index != -1) {
            caches.remove(index);
            saveCaches(caches);
        }
        storage.putString(key, null);
    }

    /**
     * MemoryCache is emptied entirely; getCaches purges expired entries, then each remaining value
     * is nulled and an empty index is saved.
     */
    public void clearAll() {
        MemoryCache.clear();
        List<CacheEntry> caches = getCaches();
        for (int i = 0; i < caches.size(); i++) {
            storage.putString(caches.get(i).getKey(), null);
        }
        saveCaches(new ArrayList<CacheEntry>());
    }

    /**
     * Overwrites the whole stored index with the given list serialized as JSON and returns that
     * same list.
     */
    public List<CacheEntry> saveCaches(List<CacheEntry> caches) {
        Log.d(tag, "saveCaches: " + caches.size());
        storage.putString("all_caches", getJsonParser().toJson(caches));
        return caches;
    }


    public void setKey(String key) {
        currentKey = key;
    }

    public void setTimeoutMinutes(Long timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * True when time is at or before the current clock. A null time throws, is caught, and counts
     * as expired.
     */
    public boolean isExpired(Long time) {
        boolean timeIsFinish = true;
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            // Integer division truncates toward zero, so 1,500 ms left logs 1 Second, and a time
            // already past logs a negative count.
            Log.d(tag, "timeIsFinish: " + String.valueOf((time - now) / 1000) + " Second");
            if (time > now) {
                timeIsFinish = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return timeIsFinish;
    }
}
