/*
 * Starts each WebView download by handing its URL to a new NetConnectionDownloadApp tied to the
 * host Activity. On success the callback calls InstallApp on the finished task. On failure it
 * toasts the response message.
 */
package com.dradevio.uusmart.util;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.alvirel.netlib.BaseNetConnection;
import com.alvirel.netlib.NetConnectionThread;
import com.dradevio.uusmart.net.NetConnectionDownloadApp;

public class FDownloadListener implements DownloadListener {

    Activity activity;

    public FDownloadListener(Activity activity){
        this.activity = activity;
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Each download replaces the request held in the field, so only the latest one stays
        // referenced here.
        netConnectionDownloadApp = new NetConnectionDownloadApp(activity,new NetConnectionThread.FRequestCallBack() {
            @Override
            public void onSuccess(Object task, BaseNetConnection.ResponseCode responseCode) {
                // The task arrives as a plain Object, so the instanceof check guards the cast.
                if(task instanceof NetConnectionDownloadApp){
                    final NetConnectionDownloadApp app = (NetConnectionDownloadApp)task;
                    app.InstallApp();
                }
            }

            @Override
            public void onFailure(Object task, BaseNetConnection.ResponseCode responseCode) {
                // ToastUtils skips empty messages, so a failure without a message shows nothing.
                ToastUtils.toast(activity,responseCode.getMessage());
            }

            @Override
            public void onCanceled(Object task) {

            }
        });
        netConnectionDownloadApp.PostData(url);
    }

    NetConnectionDownloadApp netConnectionDownloadApp;
}
