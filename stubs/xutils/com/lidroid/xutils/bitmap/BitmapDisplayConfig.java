// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/** How BitmapUtils decodes an image. */
public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig;

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }
}
