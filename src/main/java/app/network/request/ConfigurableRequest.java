/*
 * Holds the HTTP method, the converter and the result and error listeners on top of the cache
 * flags of BaseRequest, and CachedRequest reads them during a request. The method starts as get
 * and only setPost changes it, while shouldUseCache turns the cache flags off for a POST.
 */
package app.network.request;

import android.util.Log;

/**
 * Make a configurable requests
 */
public class ConfigurableRequest extends BaseRequest {

    /**
     * Receives the server response converted to the response class
     */
    private Predicate converter;
    /**
     * Compared by exact text in isGet and isPost, so only "get" and "post" are told apart.
     */
    private String method = "get";

    public Predicate getConverter() {
        return converter;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Has a side effect: for a POST with either flag set, both flags are cleared for the rest of
     * this object's life, so later isSoftCache and isHardCache checks also read false.
     */
    public boolean shouldUseCache() {
        boolean willUse = (isSoftCache() || isHardCache());
        if (willUse == true && isPost()) {
            setSoftCache(false);
            setHardCache(false);
            willUse = false;
        }
        if (!willUse) {
            Log.d(logTag, "isCacheControl: cache is false");
        } else {
            Log.d(logTag, "isCacheControl: SoftCache=" + isSoftCache() + " HardCache=" + isHardCache());
        }
        return willUse;
    }

    public boolean isGet() {
        return getMethod().equals("get");
    }

    public boolean isPost() {
        return getMethod().equals("post");
    }

    public boolean isSoftCache() {
        return softCache;
    }

    public void setConverter(Predicate converter) {
        this.converter = converter;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setPost() {
        this.method = "post";
    }

    public void setSoftCache(boolean softCache) {
        this.softCache = softCache;
    }

    public interface ResultListener {
        void onResult(boolean success, int statusCode);
    }

    public interface ErrorListener {
        void onError(String errorCode, String msg);
    }

    private ResultListener resultListener;
    private ErrorListener errorListener;
}
