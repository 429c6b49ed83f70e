// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs HTTP requests on a background thread and reports to the callback on the main thread. */
public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private String charset = "UTF-8";

    public void configTimeout(int ms) {
        connectTimeout = ms;
    }

    public void configSoTimeout(int ms) {
        readTimeout = ms;
    }

    public void configResponseTextCharset(String charset) {
        this.charset = charset;
    }

    /** Sends params as the body (form-urlencoded, or multipart if it holds files); result is the response text. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> cb) {
        run(cb, () -> {
            RequestParams p = params == null ? new RequestParams() : params;
            List<Object> parts = p.getBodyParts();
            long total = 0;
            for (Object part : parts) total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            HttpURLConnection c = open(url);
            c.setRequestMethod(method.name());
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", p.getContentType());
            c.setFixedLengthStreamingMode(total);
            connect(c);
            try (OutputStream out = c.getOutputStream()) {
                long done = 0;
                for (Object part : parts) {
                    InputStream in = part instanceof File ? new FileInputStream((File) part)
                            : new ByteArrayInputStream((byte[]) part);
                    try (in) {
                        done = copy(in, out, total, done, true, cb);
                    }
                }
            }
            checkStatus(c);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                copy(in, buf, c.getContentLengthLong(), 0, false, cb);
            }
            return buf.toString(charset);
        });
    }

    /** GETs url into the file target (resuming a partial file, renaming it from Content-Disposition if asked). */
    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> cb) {
        run(cb, () -> {
            File file = new File(target);
            long have = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection c = open(url);
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            connect(c);
            checkStatus(c);
            boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            long start = append ? have : 0, length = c.getContentLengthLong();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                copy(in, out, length < 0 ? -1 : start + length, start, false, cb);
            }
            String disposition = c.getHeaderField("Content-Disposition");
            Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition == null ? "" : disposition);
            if (autoRename && m.find()) {
                File renamed = new File(file.getParentFile(), new File(m.group(1).trim()).getName());
                if (renamed.equals(file) || file.renameTo(renamed)) file = renamed;
            }
            return file;
        });
    }

    private <T> void run(RequestCallBack<T> cb, Callable<T> job) {
        main.post(cb::onStart);
        new Thread(() -> {
            try {
                T result = job.call();
                main.post(() -> cb.onSuccess(new ResponseInfo<>(result)));
            } catch (Exception e) {
                // The message keeps the exception class name: callers look for e.g. "SocketTimeoutException".
                HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
                main.post(() -> cb.onFailure(he, he.getMessage()));
            }
        }).start();
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        return c;
    }

    /** Connects, naming connect failures the way the app expects (Apache HttpClient's exception names). */
    private static void connect(HttpURLConnection c) throws IOException, HttpException {
        try {
            c.connect();
        } catch (SocketTimeoutException e) {
            throw new HttpException("ConnectTimeoutException: " + e, e);
        } catch (ConnectException e) {
            throw new HttpException("HttpHostConnectException: " + e, e);
        }
    }

    private static void checkStatus(HttpURLConnection c) throws IOException, HttpException {
        int code = c.getResponseCode();
        if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage(), null);
    }

    private long copy(InputStream in, OutputStream out, long total, long done, boolean uploading,
            RequestCallBack<?> cb) throws IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
            long current = done += n;
            main.post(() -> cb.onLoading(total, current, uploading));
        }
        return done;
    }
}
