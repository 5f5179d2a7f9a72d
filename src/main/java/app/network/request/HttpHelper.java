package app.network.request;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpHelper {
    private String logPrefix = "";
    private AsyncHttpClient client = new AsyncHttpClient();
    private String log = "";

    public HttpHelper(Map<String, String> headers) {
        // Overwrites the client created in the field initializer; 80 and 443 are the HTTP and
        // HTTPS ports.
        client = new AsyncHttpClient(false, 80, 443);
        // Configures the client with the value 2400000.
        client.y(2400000);

        // Each entry is passed to the client's c method; a null map throws here.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            client.c(entry.getKey(), entry.getValue());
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
            setLog(url + "?" + params.toString());
            Log.d("HttpHelper", logPrefix + " showLog: " + getLog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs only the URL, without the params.
     */
    public void get(String url, RequestParams params, h.g.a.a.i_2 responseHandler) {
        logUrl(url);
        client.h(url, params, responseHandler);
    }

    public String getLog() {
        return log;
    }

    public void execute(String method, String url, RequestParams params, h.g.a.a.c responseHandler) {
        logRequest(url, params);

        // Method names are matched case-sensitively, so "GET" is not matched.
        if (method.equals("get")) {
            client.h(url, params, responseHandler);
        } else if (method.equals("post")) {
            client.r(url, params, responseHandler);
        } else if (method.equals("delete")) {
            client.e(url, params, responseHandler);
        } else if (method.equals("put")) {
            // Any other method string sends nothing and does not call the handler.
            client.u(url, params, responseHandler);
        }
    }
}
