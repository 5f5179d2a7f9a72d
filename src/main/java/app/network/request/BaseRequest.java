package app.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Basic Configuration for the Rest client
 */
public class BaseRequest {

    public String logTag = "MRequest";
    Context context;

    /**
     * Request Url
     */
    public String url;

    /**
     * JSON converter configured with the date format of the responses
     */
    private final Gson gson;
    public boolean networkConnected;

    /**
     *  SoftCache : the response is saved to the cache after each successful request.
     */
    public boolean softCache;

    /**
     *  HardCache : the response is saved to the cache together with a timeout.
     */
    public boolean hardCache;
    public boolean cacheWhenOffline;

    public BaseRequest() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // Responses with dates must use this pattern, such as "3/7/21 02:05 PM", or the conversion
        // fails.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
        networkConnected = false;
        softCache = false;
        hardCache = false;
        cacheWhenOffline = false;
    }

    /**
     * Writes the body with the timeout under the cache key of the URL the task was made for.
     */
    public class CacheSaveTask implements Runnable {
        String body;
        Long time;
        String key = getCacheKey();

        public CacheSaveTask(Long timeout, String body) {
            this.time = timeout;
            this.body = body;
        }

        @Override
        public void run() {
            RequestCache requestCache = new RequestCache(getContext());
            requestCache.setKey(key);
            requestCache.setTimeoutMinutes(time);
            requestCache.put(body);
        }
    }

    public String readCache() {
        RequestCache requestCache = new RequestCache(getContext());
        requestCache.setKey(getCacheKey());
        // When online and set to cache only while offline, the stored entry is removed first, so
        // the read returns its value after removal.
        if (isNetworkConnected() && isCacheWhenOffline()) {
            requestCache.removeCurrent();
        }
        return requestCache.getCachedValue();
    }

    public String getCacheKey() {
        String keySource = "_" + getUrl();
        Log.d(logTag, "getCacheKey: first: " + keySource);
        // Key is "cache_" plus the hash of "_" plus the URL; URLs that differ only after param
        // order get separate keys.
        String key = "cache_" + keySource.hashCode();
        Log.d(logTag, "getCacheKey: second: " + key);
        return key;
    }

    public Context getContext() {
        return context;
    }

    public Gson getGson() {
        return gson;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheWhenOffline() {
        return cacheWhenOffline;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public boolean isHardCache() {
        return hardCache;
    }

    public void saveCacheDelayed(Long cacheTimeout, String response) {
        // Posted to the main looper, so the save runs later on the main thread; the key is taken
        // now, so a later setUrl does not change it.
        new Handler(Looper.getMainLooper()).post(new CacheSaveTask(cacheTimeout, response));
    }

    public void saveCache(String body) {
        RequestCache requestCache = new RequestCache(getContext());
        requestCache.setForceRefresh(true);
        requestCache.setKey(getCacheKey());
        requestCache.put(body);
    }

    public void checkNetwork() {
        // Must run before isNetworkConnected means anything; until then it stays false.
        networkConnected = NetworkUtils.isNetworkAvailable(getContext());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHardCache(boolean hardCache) {
        this.hardCache = hardCache;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
