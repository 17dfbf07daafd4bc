/*
 * Requests the config JSON and keeps its "AbridgedUrl" string for getAbridgedUrl.
 */
package com.dradevio.uusmart.net;

import android.content.Context;

import com.alvirel.netlib.BaseNetConnection;

public class NetConnectionGetConfig extends com.dradevio.uusmart.net.NetConnectionThread {

    String abridgedUrl;

    /**
     * @param context
     * @param fCallback
     */
    public NetConnectionGetConfig(Context context,  FRequestCallBack fCallback) {
        // No wait dialog is requested, and the message is empty.
        super(context, false, true, "", fCallback);
    }

    public String getAbridgedUrl() {
        return abridgedUrl;
    }

    @Override
    protected BaseNetConnection.ResponseCode ParseJson(BaseNetConnection.ResponseCode mResponseCode) {
        // optString yields "" when the key is missing, so the caller falls back to its default.
        abridgedUrl = mResponseCode.getJsonObject().optString("AbridgedUrl");
        // The response is marked successful before base parsing.
        mResponseCode.setCode(RETURN_OK);
        return super.ParseJson(mResponseCode);
    }

}
