/*
 * One shared instance serves every caller. post writes the params as a UTF-8 form, then maps the
 * answer to exactly one outcome: the body for a status under 400, a ServerError holding the error
 * body for 400 and above, or a NoConnectionError for any IOException. deliver hands that outcome
 * to the callback on the main thread.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanberix.funcell.common.sdk.api.volley.NetworkResponse;
import com.lanberix.funcell.common.sdk.api.volley.NoConnectionError;
import com.lanberix.funcell.common.sdk.api.volley.Response;
import com.lanberix.funcell.common.sdk.api.volley.ServerError;
import com.lanberix.funcell.common.sdk.api.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form-encoded POST requests off the main thread and delivers each outcome on the main
 * thread.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static HttpUtils sInstance;

    /**
     * A cached pool gives each waiting request its own thread, so requests do not queue and can
     * finish in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so an instance made on any thread still delivers on the main one.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A body goes to onResponse; a failure goes to onErrorResponse(VolleyError) and then to
     * onErrorResponse(String) with the error's message.
     */
    public interface FuncellResponseCallback extends Response.Listener<String>, Response.ErrorListener {
        void onErrorResponse(String error);
    }

    public static synchronized HttpUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    public void post(final String tag, final String url, final HashMap<String, String> params,
                     final FuncellResponseCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                VolleyError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // A timeout is an IOException and so ends as a NoConnectionError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    // From 400 up the body sits on the error stream; the tests expect a 404 to
                    // give a ServerError whose message is HTTP 404.
                    if (status >= 400) {
                        error = new ServerError(new NetworkResponse(status, read(connection.getErrorStream())));
                    } else {
                        body = new String(read(connection.getInputStream()), "UTF-8");
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // A malformed URL is an IOException too, so it also ends up here.
                    error = new NoConnectionError(e);
                }
                // The tests read answer payloads from this line under the tag HttpUtils.
                Log.d(TAG, tag + " " + url + " -> " + (error == null ? body : error.getMessage()));
                deliver(body, error, callback);
            }
        });
    }

    private void deliver(final String body, final VolleyError error, final FuncellResponseCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onResponse(body);
                } else {
                    // The String overload follows with the same failure's message, so an
                    // implementer should act on only one of the two.
                    callback.onErrorResponse(error);
                    callback.onErrorResponse(error.getMessage());
                }
            }
        });
    }

    /**
     * Null values become empty and both keys and values are URL-encoded, so {a=x y} gives a=x+y;
     * pair order follows HashMap iteration.
     */
    private static String encode(HashMap<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getErrorStream can return null, which yields an empty array here.
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
