// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/** Loads images over HTTP on a background thread and shows them on the main thread. */
public class BitmapUtils {
    private final Handler main = new Handler(Looper.getMainLooper());
    // Latest request per view, so a recycled list view never gets an older image.
    private final Map<View, Object> latest = new WeakHashMap<>();
    private int readTimeout = 15000;

    public BitmapUtils(Context context) {
    }

    public void configDefaultReadTimeout(int ms) {
        readTimeout = ms;
    }

    /** Sets the image on the ImageView when loaded; a failure leaves the view as is. */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        Object request = new Object();
        latest.put(container, request);
        new Thread(() -> {
            Bitmap bitmap = load(uri, config);
            main.post(() -> {
                if (latest.get(container) != request) return;
                if (callBack == null) {
                    if (bitmap != null && container instanceof ImageView) ((ImageView) container).setImageBitmap(bitmap);
                } else if (bitmap != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                } else {
                    callBack.onLoadFailed(container, uri, null);
                }
            });
        }).start();
    }

    /** Downloads and decodes the image, or returns null on any failure. */
    private Bitmap load(String uri, BitmapDisplayConfig config) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(readTimeout);
            if (c.getResponseCode() >= 300) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (config != null && config.getBitmapConfig() != null) opts.inPreferredConfig = config.getBitmapConfig();
            try (InputStream in = c.getInputStream()) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
