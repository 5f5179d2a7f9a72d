/*
 * Wraps an asynchronous HTTP client that sends a fixed set of headers with every request and waits
 * up to forty minutes. get issues a GET with a file response handler, and execute picks GET, POST,
 * DELETE or PUT from a method string. Both record the request text in log, which getLog returns,
 * and write it to the debug log.
 */
package app.network.request;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpHelper {
    private String logPrefix = "";
    private AsyncHttpClient client = new AsyncHttpClient();
    private String log = "";

    public HttpHelper(Map<String, String> headers) {
        // Replaces the client built at the field declaration, using ports 80 and 443 for plain and
        // secure connections.
        client = new AsyncHttpClient(false, 80, 443);
        // Timeout in milliseconds (40 minutes).
        client.setTimeout(2400000);

        // Each entry is passed to the client's addHeader method; a null map throws here.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            client.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void setLog(String log) {
        this.log = log;
    }

    private void logUrl(String url) {
        try {
            setLog(url);
            Log.d("HttpHelper", logPrefix + " showLog: " + getLog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logRequest(String url, RequestParams params) {
        try {
            // A null params makes toString throw; the exception is caught and printed, the request
            // still goes out, and log keeps its previous text.
            setLog(url + "?" + params.toString());
            Log.d("HttpHelper", logPrefix + " showLog: " + getLog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void get(String url, RequestParams params, FileAsyncHttpResponseHandler responseHandler) {
        logUrl(url);
        client.get(url, params, responseHandler);
    }

    public String getLog() {
        return log;
    }

    public void execute(String method, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        logRequest(url, params);

        // Only these exact lowercase names match; any other string, such as "GET", sends nothing
        // and never calls the handler, and a null method throws here.
        if (method.equals("get")) {
            client.get(url, params, responseHandler);
        } else if (method.equals("post")) {
            client.post(url, params, responseHandler);
        } else if (method.equals("delete")) {
            client.delete(url, params, responseHandler);
        } else if (method.equals("put")) {
            client.put(url, params, responseHandler);
        }
    }
}
