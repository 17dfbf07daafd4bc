/*
 * An abstract WebViewClient that routes navigation and errors. Both shouldOverrideUrlLoading
 * variants funnel into ProcessUrl and return true, so the WebView never navigates on its own.
 * http, https and javascript URLs load in the same view, and any other scheme goes to an external
 * app. Main-frame load and HTTP errors funnel into ProcessError, which stops loading, empties the
 * page and calls ShowFailPage. SSL errors go straight to ShowSSLDialog, which receives the handler
 * and so decides whether to proceed or cancel.
 */
package com.alvirel.common.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class FWebViewClient extends WebViewClient {

    protected Activity activity;

    public FWebViewClient(Activity activity){
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ProcessUrl(view,url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // If reading the URL throws, the empty string falls into ProcessUrl's intent branch, where
        // a failing startActivity is caught.
        String url = "";
        try {
            url = request.getUrl().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProcessUrl(view, url);
        return true;
    }

    protected void ProcessUrl(WebView view, String url) {
        String lowUrl = "";
        if(!TextUtils.isEmpty(url))
            lowUrl = url.toLowerCase();
        if (lowUrl.startsWith("http:") || lowUrl.startsWith("https:") || lowUrl.startsWith("javascript:")) {
            view.loadUrl(url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With the browsable category and no component or selector, the system picks the
            // target from the action, data and category alone.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        ShowSSLDialog(handler, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        ProcessError(view, failingUrl, description, errorCode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        if (request != null) {
            // Only main-frame failures are reported; errors on sub-resources such as images or
            // scripts are ignored.
            if (request.isForMainFrame()) {
                ProcessError(view, request.getUrl().toString(), errorResponse.getReasonPhrase().toString(), errorResponse.getStatusCode());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null) {
            if (request.isForMainFrame()) {
                ProcessError(view, request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
            }
        }
    }

    private void ProcessError(WebView view, String failingUrl,
                              String description, int errorCode){
        if (view != null) {
            view.stopLoading();
        }
        // Empties the document body, through evaluateJavascript on API 19 and later or a
        // javascript: URL before that, so partial content is cleared before ShowFailPage runs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("document.body.innerHTML=\"\"", null);
        } else {
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }
        ShowFailPage(failingUrl, description, errorCode);
    }

    public abstract void ShowFailPage(String failingUrl, String description, int errorCode);
    public abstract void ShowSSLDialog(SslErrorHandler handler, SslError error);

    /**
     * A hook that does nothing here; subclasses may override it.
     */
    public void onDestroy(){

    }
}
