/*
 * Configures a given WebView and forwards lifecycle calls to it. InitWebView applies the settings:
 * JavaScript, media autoplay, geolocation with an app-private database directory, DOM storage,
 * fixed text zoom and mixed-content compatibility. It also hides the scrollbars and installs an
 * FDownloadListener. onDestroy detaches the view from its parent, stops, clears and destroys it,
 * then drops the reference, so onPause, onResume and onDestroy do nothing afterwards.
 */
package com.alvirel.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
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
        WebSettings webSettings = null;
        if(webView != null)
            webSettings = webView.getSettings();
        if (webSettings != null)
            InitWebSettings(webSettings);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDownloadListener(new FDownloadListener(activity));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void InitWebSettings(WebSettings webSettings){
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, media may start playing without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // getDBDir returns null when the directory cannot be obtained, and the path call is then
        // skipped.
        String dir = getDBDir();
        if (!TextUtils.isEmpty(dir))
            webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins text zoom at 100 percent.
            webSettings.setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide which http sub-resources an https page
            // may load.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private String getDBDir(){
        String dir = null;
        try {
            // Mode 0 is the private mode, placing "database" under the app's own data directory;
            // any exception leaves dir null.
            File f = activity.getApplicationContext().getDir("database", 0);
            if (!f.exists()) {
                f.mkdir();
            }
            dir = f.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            // The view is removed from its parent before destroy. Each later call is wrapped on
            // its own, so one throwing does not skip the rest.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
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
        webView = null;
    }
}
