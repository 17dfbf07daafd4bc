/*
 * Concrete client that cancels an SSL error whenever a handler is given, so such pages do not
 * load.
 */
package com.dradevio.uusmart.util.impl;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.dradevio.uusmart.util.UuWebViewClient;

public class UuWebViewClientImpl extends UuWebViewClient {

    public UuWebViewClientImpl(Activity activity){
        super(activity);
    }

    @Override
    public void ShowSSLDialog(SslErrorHandler handler, SslError error) {
        if(null!=handler){
            // Reject pages with invalid certificates
            handler.cancel();
        }
    }

    /**
     * Left empty, so after a main-frame error the user sees only the page the base class blanked.
     */
    @Override
    public void ShowFailPage(String url, String msg, int statusCode) {

    }
}
