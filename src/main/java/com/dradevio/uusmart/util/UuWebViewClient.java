/*
 * Base WebViewClient that keeps http, https and javascript URLs inside the WebView and sends any
 * other scheme to the system as an ACTION_VIEW intent. On a main-frame error, or any error from
 * the legacy callback, it stops loading, blanks the page body and passes the error to the
 * subclass's ShowFailPage. SSL errors go to ShowSSLDialog, so subclasses decide how to handle
 * both.
 */
package com.dradevio.uusmart.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class UuWebViewClient extends WebViewClient {
    protected Activity activity;
    public UuWebViewClient(Activity activity){
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops WebView from loading the URL itself; both overloads route through
        // ProcessUrl instead.
        ProcessUrl(view,url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Stays empty if reading the URL throws, and ProcessUrl then takes the intent branch.
        String url = "";
        try {
            url = request.getUrl().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProcessUrl(view,url);
        return true;
    }

    protected void ProcessUrl(WebView view,String url){
        // The lower-case copy is only for the scheme test, so "HTTPS:" also matches; the original
        // URL is what gets loaded.
        String strLower = "";
        if (!TextUtils.isEmpty(url)) {
            strLower = url.toLowerCase();
        }
        if(strLower.startsWith("http:")||strLower.startsWith("https:")||strLower.startsWith("javascript:")) {
            view.loadUrl(url);
        } else {
            // For example, a tel: or mailto: link becomes an ACTION_VIEW intent for whichever app
            // handles that scheme.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
                // When no app can open the scheme, the failure is only logged and the WebView
                // stays where it was.
                Log.d("Finals", "WebViewFunction shouldOverrideUrlLoading 无法打开" + url);
                ex.printStackTrace();
            }
        }
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Whether to proceed or cancel the handler is left entirely to the subclass.
        ShowSSLDialog(handler,error);
    }
    public abstract void ShowSSLDialog(SslErrorHandler handler, SslError error);
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The legacy callback carries no request, so it is forwarded without a main-frame check.
        ProcessError(view,failingUrl,description,errorCode);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Subresource failures, such as a missing image, are ignored; only the main frame replaces
        // the page.
        if((null!=request)&&(request.isForMainFrame())){
            ProcessError(view,request.getUrl().toString(), errorResponse.getReasonPhrase().toString(),errorResponse.getStatusCode());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if((null!=request)&&(request.isForMainFrame())){
            ProcessError(view,request.getUrl().toString(),error.getDescription().toString(),error.getErrorCode());
        }
    }

    private void ProcessError(WebView view, String failingUrl, String description, int statusCode) {
        if(null!=view){
            view.stopLoading();
        }
        // Blanking the body keeps a partial or error page from staying visible before ShowFailPage
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("document.body.innerHTML=\"\"", null);
        } else {
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }
        ShowFailPage(failingUrl,description,statusCode);
    }

    public abstract void ShowFailPage(String url, String msg, int statusCode) ;

    public void onDestroy(){

    }

}
