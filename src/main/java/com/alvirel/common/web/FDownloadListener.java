/*
 * Handles WebView download requests by offering the URL and MIME type to another app through an
 * ACTION_VIEW intent. If starting that activity throws, for example when no app handles the type,
 * it falls back to OpenByUser. That method does nothing in this class and subclasses can override
 * it. The user agent, content disposition and length are not used.
 */
package com.alvirel.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public class FDownloadListener implements DownloadListener {
    Activity mActivity;

    public FDownloadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!OpenSysDownload(url, mimetype)) {
            OpenByUser(url, mimetype);
        }
    }

    /**
     * Returns true only when startActivity returned without throwing.
     */
    protected boolean OpenSysDownload(String url, String mimetype) {
        boolean valid = true;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimetype);
        try {
            mActivity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            valid = false;
        }

        return valid;
    }

    protected void OpenByUser(String url, String mimetype) {

    }
}
