/*
 * Fetches each image URL with OkHttp on a two-thread pool, decodes it with the chosen
 * Bitmap.Config and posts the result to the main thread, where the callback or an ImageView gets
 * the bitmap or the failed image.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for xUtils 2's BitmapUtils (not served): fetches a URL off the main thread with OkHttp,
 * decodes it with the config's Bitmap.Config and, on the main thread, sets an ImageView's bitmap
 * or calls the callback. Default loading and failed images; cancel() stops pending loads.
 */
public class BitmapUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final CopyOnWriteArrayList<Future<?>> pending = new CopyOnWriteArrayList<>();
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig displayConfig = config != null ? config : defaultConfig;
        if (callBack != null) {
            callBack.onLoadStarted(container, uri, displayConfig);
        } else if (loadingImage != 0 && container instanceof ImageView) {
            ((ImageView) container).setImageResource(loadingImage);
        }
        pending.add(executor.submit(() -> {
            // Every call downloads again, because this stub keeps no memory or disk cache, unlike
            // xUtils 2, so the source it reports is always URI.
            final Bitmap bitmap = load(uri, displayConfig.getBitmapConfig());
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            mainHandler.post(() -> {
                if (bitmap != null) {
                    if (callBack != null) {
                        callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.URI);
                    } else if (container instanceof ImageView) {
                        ((ImageView) container).setImageBitmap(bitmap);
                    }
                } else {
                    Drawable failed = loadFailedImage != 0 ? context.getResources().getDrawable(loadFailedImage) : null;
                    if (callBack != null) {
                        callBack.onLoadFailed(container, uri, failed);
                    } else if (failed != null && container instanceof ImageView) {
                        ((ImageView) container).setImageDrawable(failed);
                    }
                }
            });
        }));
    }

    private Bitmap load(String uri, Bitmap.Config bitmapConfig) {
        try (Response response = client.newCall(new Request.Builder().url(uri).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapConfig;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    public void cancel() {
        for (Future<?> future : pending) {
            future.cancel(true);
        }
        pending.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
