/*
 * Adapts the library request thread for this app. The short constructor builds its client with
 * BaseNetConnection.getInstance, using the build's DEBUG and HTTPDNS values. PostData(url) sends
 * an empty parameter list. Init assigns mBaseNetConnection a connection built on the given client.
 */
package com.dradevio.uusmart.net;

import android.content.Context;

import com.alvirel.netlib.BaseNetConnection;
import com.dradevio.uusmart.BuildConfig;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class NetConnectionThread extends com.alvirel.netlib.NetConnectionThread {


    public NetConnectionThread(Context context, boolean needDialog, boolean dialogCancelAble, String msg, FRequestCallBack fCallback) {
        this(context, needDialog, dialogCancelAble, msg, fCallback,BaseNetConnection.getInstance(context, BuildConfig.DEBUG, BuildConfig.HTTPDNS));
    }

    /**
     * @param context
     * @param needDialog
     * @param dialogCancelAble
     * @param msg
     * @param fCallback
     * @param client
     */
    public NetConnectionThread(Context context, boolean needDialog, boolean dialogCancelAble, String msg, FRequestCallBack fCallback,OkHttpClient client) {
        super(context, needDialog, dialogCancelAble, msg, fCallback, client);
    }

    public void PostData(String url){
        super.PostData(url,0,new ArrayList<>());
    }
    @Override
    protected void Init(Context context, OkHttpClient client) {
        super.Init(context, client);
        // Assigned after the base Init runs, so this connection is the one left in the field.
        mBaseNetConnection = new BaseNetConnection(context, client);
    }
}
