/*
 * Runs one HTTP request for a response model, answering GET calls from the stored cache when a
 * cache mode allows it and a cached body exists, and otherwise sending the request through
 * HttpHelper. A text reply goes through responseHandler into deliverResponse, which parses it with
 * Gson into the response class and hands it to the converter; then the result listener is told and
 * the soft or hard cache is written. Callers configure the instance with the with and add methods,
 * then call load, loadPost or downloadFile, which set the URL before execute runs. downloadFile
 * takes a separate path that stores the body in a file under the app cache directory and reports
 * through a DownloadListener.
 */
package app.network.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Make a request with cache management
 * @param <T> Modelo de la respuesta
 */
@SuppressWarnings("unchecked")
public class CachedRequest<T> extends ConfigurableRequest {

    /**
     * Receives progress and completion of downloadFile; on the download path execute puts in an
     * empty listener if none is set, so its calls there never hit null.
     */
    private DownloadListener downloadListener;

    /**
     * Target file for downloadFile; while it exists, execute reports it as complete instead of
     * downloading again.
     */
    private File cacheFile = null;
    /**
     * Set only by downloadFile; it switches execute to the file path, which skips the network
     * check and the text cache.
     */
    private boolean useFileCache = false;
    /**
     * Map with the form data to send
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Maps a part name to a local file path; each path that can be opened is sent as a stream
     * part, and one that cannot be opened is logged and left out.
     */
    private Map<String, String> fileParams = new HashMap<String, String>();
    /**
     * Every constructor calls setCacheMode, so this default only holds until construction ends.
     */
    private CacheMode cacheMode = CacheMode.FULL_CACHE;
    /**
     * Minutes a hard cache entry stays valid, handed to RequestCache as the timeout by
     * CacheSaveTask.
     */
    private Long cacheTimeout = 120L;

    /**
     * Class Gson builds from the JSON body; withConverter sets it together with the converter.
     */
    private Class<T> responseClass;

    /**
     * Handles the text response of the server.
     */
    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        // Failure path: header events go to the tracker callback, then the result listener gets
        // false with the status, and the error listener gets the code "unknow_error" with the body
        // text.
        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            Log.d(logTag, "onFailure: headers " + appendParams(url) + " " + headers);
            Log.d(logTag, "onFailure: responseString " + response);

            // Each header is passed to the tracker callback as a name and value event; when
            // headers is null this step is skipped.
            if (Tracker.getCallback() != null && headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    Tracker.getCallback().onEvent(headers[i].getName(), headers[i].getValue());
                }
            }

            if (getResultListener() != null) {
                getResultListener().onResult(false, statusCode);
            }
            if (getErrorListener() != null) {
                getErrorListener().onError("unknow_error", response);
            }
        }

        // The body is parsed and delivered first, so the converter runs before the result listener
        // hears of success and before the body is cached.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            deliverResponse(response, false);

            if (Tracker.getCallback() != null && headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    Tracker.getCallback().onEvent(headers[i].getName(), headers[i].getValue());
                }
            }

            if (getResultListener() != null) {
                getResultListener().onResult(true, statusCode);
            }

            // The flags come from the cache mode; execute only calls shouldUseCache, which clears
            // them for POST, on a GET, so a POST made with a caching mode still stores its body
            // here.
            if (isSoftCache()) {
                saveCache(response);
            }
            // The hard cache write is posted to the main looper with cacheTimeout, so it runs as a
            // later main thread task rather than inline.
            if (isHardCache())
                saveCacheDelayed(cacheTimeout, response);

            Log.d(logTag, "onResponse: ");
        }
    };

    /**
     * Header map sent with each request; nothing here clears it, so entries added by getHeaders
     * stay across calls and a later value for the same key replaces the earlier one.
     */
    Map<String, String> headers = new HashMap<>();

    /**
     * Copies every entry of the tracker cache into headers on each call and returns that same map,
     * not a copy.
     */
    public Map<String, String> getHeaders() {

        for (Map.Entry<String, String> cache : Tracker.getCache().entrySet()) {
            headers.put(cache.getKey(), cache.getValue());
        }
        return headers;
    }

    /**
     * Last percent reported to the download listener; -1 means none yet, and it goes back to -1 on
     * failure and on a 200 success, so the next download reports from the start.
     */
    private int downloadProgress = -1;

    /**
     * Without a cache mode the request uses NO_CACHE, so neither cache flag is set.
     */
    public CachedRequest(Context context) {
        setContext(context);
        setCacheMode(CacheMode.NO_CACHE);
        logTag = "Request";
    }

    public CachedRequest(Context context, CacheMode cacheMode) {
        setContext(context);
        setCacheMode(cacheMode);
        logTag = "Request";
    }

    /**
     * The log tag is built from the response name and cut to its first 22 characters when it
     * reaches 23 or more; for example a 19 character name gives 25 characters, of which 22 are
     * kept.
     */
    public CachedRequest(Context context, String responseName) {
        setContext(context);
        setCacheMode(CacheMode.NO_CACHE);
        logTag = "M_Req_" + responseName;
        if (logTag.length() >= 23) {
            logTag = ("M_Req_" + responseName).substring(0, 22);
        }
    }

    public CachedRequest(Context context, CacheMode cacheMode, String responseName) {
        setContext(context);
        setCacheMode(cacheMode);
        logTag = "M_Req_" + responseName;
        if (logTag.length() >= 23) {
            logTag = ("M_Req_" + responseName).substring(0, 22);
        }
    }

    /**
     * Checks the connection state; a connection error is currently never reported.
     * @return always false
     */
    private boolean hasConnectError() {

        if (!isNetworkConnected()) {
            return false;
        }
        return false;
    }

    /**
     * Convert JSON to the assigned object and return the result
     * @param response Text in json format
     */
    private void deliverResponse(final String response, boolean onCache) {

        Log.d(logTag, "onCache= " + onCache + " convert url = " + getUrl());

        // A cached body has no HTTP status, so the result listener gets success with -1 before
        // parsing; a network reply reports its own status in onSuccess instead.
        if (onCache && getResultListener() != null)
            getResultListener().onResult(true, -1);

        try {
            Log.d(logTag, "convert: " + response);

            // Without a converter the body is not parsed at all and nothing is delivered.
            if (getConverter() == null)
                return;
            // Only fields with the Expose annotation are filled, and dates must match the format
            // set in BaseRequest; any parse or converter exception goes to the error listener as
            // "convert_data_error" with its message.
            getConverter().test(getGson().fromJson(response, getResponseClass()));

        } catch (Exception e) {
            e.printStackTrace();
            if (getErrorListener() != null)
                getErrorListener().onError("convert_data_error", e.getMessage());
        }
    }

    /**
     * Viewing parameters to client server
     * @param url base url
     * @return Url With Parameters Arguments
     */
    private String appendParams(String url) {
        // Builds "url?k=v&" and drops the last character, which removes the trailing "&", or the
        // lone "?" when there are no params; for example page=2 on "/items" gives "/items?page=2".
        // Values are joined as given.
        String append = url + "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            append += entry.getKey() + "=" + entry.getValue() + "&";
        }
        return append.substring(0, append.length() - 1);
    }

    /**
     * Execute your request
     */
    private void execute() {
        Log.d(logTag, "init url = " + getUrl());

        // Only text requests check the network and may be answered from the cache.
        if (!useFileCache) {
            checkNetwork();
            // The cache is read only for GET and only when shouldUseCache sees a soft or hard
            // flag; readCache first drops the stored entry when connected and cacheWhenOffline is
            // set.
            if (isGet() && shouldUseCache()) {
                final String cached = readCache();
                if (cached != null) {
                    // The runnable is run directly, so the cached body is delivered on the calling
                    // thread before execute returns, and no request is sent.
                    new Runnable() {
                        @Override
                        public void run() {
                            deliverResponse(cached, true);
                        }
                    }.run();
                    return;
                }
            }
        }

        if (hasConnectError()) {
            Log.d(logTag, "itemsListener: connectError()");
            return;
        }

        // Headers come from getHeaders, which first merges in the tracker cache.
        HttpHelper httpRequest = new HttpHelper(getHeaders());
        RequestParams requestParams = new RequestParams();

        // Params also go into RequestParams; for GET, load has already put them in the URL.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : fileParams.entrySet()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(entry.getValue());
            } catch (FileNotFoundException fe) {
                Log.d(logTag, "init: catch 1 " + fe.toString());
            } catch (NullPointerException ne) {
                Log.d(logTag, "init: catch 2 " + ne.toString());
            } catch (Exception e) {
                Log.d(logTag, "init: catch 3 " + e.toString());
            }
            // The key serves both as the part name and as the file name of the stream.
            if (is != null)
                requestParams.put(entry.getKey(), is, entry.getKey());
        }

        if (!useFileCache) {

            Log.d(logTag, "init: " + getMethod());
            // The text reply goes to responseHandler, whose onSuccess or onFailure carries the
            // flow on.
            httpRequest.execute(getMethod(), getUrl(), requestParams, responseHandler);

        } else {

            if (getDownloadListener() == null) {
                setDownloadListener(new DownloadListener() {
                    @Override
                    public void onProgress(int progress, long totalBytes, long currentBytes) {
                    }

                    @Override
                    public void onComplete(File file, boolean exist) {
                    }
                });
            }

            // Without a target file, which only downloadFile sets, nothing is downloaded and the
            // listener is not called.
            if (cacheFile == null) {
                return;
            }
            // An existing file counts as a finished download: 100 percent with its length, then
            // onComplete with exist true, and no request is made.
            if (cacheFile.exists()) {
                getDownloadListener().onProgress(100, cacheFile.length(), cacheFile.length());
                getDownloadListener().onComplete(cacheFile, true);
                return;
            }

            // The file handler writes the body straight into cacheFile.
            httpRequest.get(getUrl(), requestParams, new FileAsyncHttpResponseHandler(cacheFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // A partly written file is removed, so the next call downloads it again.
                    cacheFile.delete();
                    // Failure reports zero progress and then onComplete with a null file and exist
                    // false.
                    getDownloadListener().onProgress(0, 0, 0);
                    getDownloadListener().onComplete(null, false);
                    downloadProgress = -1;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // Only status 200 reaches the listener; any other success code gives no
                    // onComplete call.
                    if (statusCode == 200) {
                        getDownloadListener().onComplete(file, false);
                        downloadProgress = -1;
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    // Percent from the bytes written, for example 512 of 2048 gives 25; with no
                    // known size nothing is passed on. Only changes are passed on, so each percent
                    // is sent once.
                    if (totalSize <= 0) {
                        return;
                    }
                    int currentProgress = (int) (bytesWritten * 100 / totalSize);

                    if (downloadProgress != currentProgress) {
                        downloadProgress = currentProgress;
                        getDownloadListener().onProgress(currentProgress, totalSize, bytesWritten);
                    }
                }
            });
        }
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Each with or add method returns this so calls can be chained; the raw CachedRequest return
     * type drops T.
     */
    public CachedRequest withResultListener(ResultListener resultListener) {
        setResultListener(resultListener);
        return this;
    }

    public CachedRequest withConverter(Class<T> responseClass, Predicate<T> converter) {
        setResponseClass(responseClass);
        setConverter(converter);
        return this;
    }

    /**
     * String.valueOf turns a null value into the text "null"; adding the same key again replaces
     * the earlier value.
     */
    public CachedRequest addParam(String key, Object value) {
        Log.d(logTag, "addParams: key " + key);
        Log.d(logTag, "addParams: val " + value);
        this.params.put(key, String.valueOf(value));
        return this;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    private void setResponseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * Both flags are cleared first, so only the chosen mode sets them: FULL_CACHE sets both,
     * SOFT_CACHE and HARD_CACHE one each, POST switches the method, and the other modes leave both
     * off with the method unchanged.
     */
    private void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        setSoftCache(false);
        setHardCache(false);

        if (this.cacheMode == CacheMode.FULL_CACHE) {
            setSoftCache(true);
            setHardCache(true);
        } else if (this.cacheMode == CacheMode.SOFT_CACHE) {
            setSoftCache(true);
        } else if (this.cacheMode == CacheMode.HARD_CACHE) {
            setHardCache(true);
        } else if (this.cacheMode == CacheMode.NO_CACHE) {
            setSoftCache(false);
            setHardCache(false);
        } else if (this.cacheMode == CacheMode.POST) {
            setPost();
        } else if (this.cacheMode == CacheMode.GET) {
            isGet();
        }
    }

    /**
     * For non-POST the params are added to the URL before it is stored, and getCacheKey hashes
     * that full URL, so each set of params gets its own cache entry.
     */
    public void load(String url) {

        if (!isPost()) {
            url = appendParams(url);
            setUrl(url);
        } else {
            setUrl(url);
        }

        Log.d(logTag, "init: " + getUrl());
        execute();
    }

    /**
     * The method must be post before load runs, since load keeps the bare URL only for POST.
     */
    public void loadPost(String url) {
        setPost();
        load(url);
    }

    /**
     * The file is named by the hash code of name inside the app cache directory, so the same name
     * reuses the same file; the URL is stored without params. Exceptions while setting up or
     * running are printed and not rethrown.
     */
    public void downloadFile(String url, String name, final DownloadListener downloadListener) {
        try {
            setUrl(url);
            this.cacheFile = new File(getContext().getCacheDir().getPath() + "/"+name.hashCode());
            this.useFileCache = true;
            setDownloadListener(downloadListener);
            execute();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
