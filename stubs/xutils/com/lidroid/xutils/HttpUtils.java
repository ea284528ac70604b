/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry here serves: only the members
 * this app calls.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Real HTTP over HttpURLConnection, each request on its own thread. */
public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sends the request with params as a form body, and hands on the answer as a String. */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         RequestCallBack<T> callBack) {
        run(callBack, () -> {
            HttpURLConnection conn = connect(url, method, params);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(conn.getInputStream(), out, null, 0);
            return (T) out.toString("UTF-8");
        });
    }

    /** Saves url's body to target, creating its folders, and reports progress through onLoading. */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        run(callBack, () -> {
            HttpURLConnection conn = connect(url, HttpRequest.HttpMethod.GET, null);
            File file = new File(target);
            file.getParentFile().mkdirs();
            copy(conn.getInputStream(), new FileOutputStream(file), callBack, conn.getContentLength());
            return file;
        });
    }

    private <T> void run(RequestCallBack<T> callBack, Callable<T> task) {
        callBack.onStart();
        // Each request starts its own new thread, unlike xUtils, which runs requests on a thread
        // pool whose size can be configured, so this stub puts no limit on how many requests run
        // at once.
        new Thread(() -> {
            try {
                T result = task.call();
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }

    private HttpURLConnection connect(String url, HttpRequest.HttpMethod method, RequestParams params)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method.name());
        if (params != null && method == HttpRequest.HttpMethod.POST) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream body = conn.getOutputStream()) {
                body.write(params.getBody().getBytes("UTF-8"));
            }
        }
        if (conn.getResponseCode() >= 300) {
            throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
        }
        return conn;
    }

    private void copy(InputStream in, OutputStream out, RequestCallBack<?> progress, long total)
            throws Exception {
        try (InputStream from = in; OutputStream to = out) {
            byte[] buffer = new byte[8192];
            long current = 0;
            for (int n; (n = from.read(buffer)) != -1; ) {
                to.write(buffer, 0, n);
                current += n;
                if (progress != null) {
                    long done = current;
                    // Progress is posted once per 8 KB buffer read, unlike xUtils, which spaces
                    // onLoading calls by the callback's rate setting.
                    mainHandler.post(() -> progress.onLoading(total, done, false));
                }
            }
        }
    }
}
