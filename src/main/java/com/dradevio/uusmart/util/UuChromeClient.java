/*
 * Connects the WebView file chooser to an Activity result. onShowFileChooser stores the page's
 * callback and starts the chooser with the given request code. The host Activity must forward
 * onActivityResult here so the chosen URIs, or null, reach the page. Only one pending callback is
 * held.
 */
package com.dradevio.uusmart.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class UuChromeClient extends WebChromeClient {
    public UuChromeClient(Activity activity,int requestCode){
        this.activity = activity;
        this.requestCode = requestCode;
    }
    Activity activity;
    int requestCode;
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before launching so onActivityResult can answer it later.
        this.filePathCallback = filePathCallback;
        if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = fileChooserParams.createIntent();
            try
            {
                activity.startActivityForResult(intent,requestCode);
            }catch (Exception ex)
            {
                ex.printStackTrace();
                // If the chooser cannot start, the page gets null at once instead of waiting.
                filePathCallback.onReceiveValue(null);
            }
        }
        // True tells WebView this client owns the request and will invoke the callback.
        return true;
    }

    private ValueCallback<Uri[]> filePathCallback;

    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        // Other request codes are ignored, so the code given to the constructor must be unique in
        // the host Activity.
        if(requestCode == this.requestCode){
            if(resultCode == Activity.RESULT_OK) {
                if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = FileChooserParams.parseResult(resultCode, intent);
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(results);
                    }
                }
            }else {
                // Any non-OK result, such as RESULT_CANCELED, sends null.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        }
    }
}
