package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for xUtils 2's display config (not served): the Bitmap.Config to decode with.
 */
public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private boolean showOriginal = false;

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        if (bitmapConfig != null) this.bitmapConfig = bitmapConfig;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }
}
