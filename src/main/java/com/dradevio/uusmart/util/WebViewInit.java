/*
 * Configures a given WebView for the host Activity and forwards its lifecycle. InitWebView enables
 * JavaScript, media autoplay, geolocation with a private database directory, DOM storage, a fixed
 * text zoom and mixed-content compatibility. It also hides the scroll bars and installs an
 * FDownloadListener. onDestroy detaches and destroys the view and clears the reference.
 */
package com.dradevio.uusmart.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class WebViewInit {
    protected WebView webView;
    protected Activity activity;

    public WebViewInit(Activity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    public void InitWebView(){
        WebSettings mWebSettings = null;
        if (null != webView) {
            mWebSettings = webView.getSettings();
        }
        if (null != mWebSettings) {
            InitWebSettings(mWebSettings);
        }
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Every WebView set up here sends its downloads through the same download-and-install
        // path.
        FDownloadListener fDownloadListener = new FDownloadListener(activity);
        webView.setDownloadListener(fDownloadListener);
    }

    private void InitWebSettings(WebSettings mWebSettings){
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 播放音频，多媒体需要用户手动？设置为false为可自动播放
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Null when the directory could not be obtained, in which case the geolocation database
        // path is left unset.
        String db_path = getDBDir();
        if (!TextUtils.isEmpty(db_path)) {
            mWebSettings.setGeolocationDatabasePath(db_path);
        }
        mWebSettings.setGeolocationEnabled(true);
        // 开启DOM storage API功能
        mWebSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A zoom of 100 keeps page text at its designed size regardless of the system font
            // scale.
            mWebSettings.setTextZoom(100);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some insecure subresources while blocking
            // others.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private String getDBDir() {
        String dir = null;
        try {
            // Uses a directory private to the app; any exception yields null, so the caller skips
            // setting the path.
            File f = activity.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE);
            if (!f.exists()) {
                f.mkdir();
            }
            dir = f.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            dir = null;
        }
        return dir;
    }


    public void onPause() {
        if (null != webView) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (null != webView) {
            webView.onResume();
        }
    }

    public void onDestroy() {

        if (null != webView) {
            // Removes the WebView from its parent first, so destroy runs on a view no longer in
            // the hierarchy.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }

            // Each teardown step is wrapped on its own, so a failure in one does not skip the
            // rest.
            try {
                webView.stopLoading();
            } catch (Exception e) {

            }
            try {
                webView.removeAllViews();
            } catch (Exception e) {

            }
            try {
                webView.destroy();
            } catch (Exception e) {

            }
        }
        // Cleared so that later onPause and onResume calls do nothing.
        webView = null;
    }
}
