/*
 * One-shot local broadcast listener. register stores the expected action and subscribes through
 * LocalBroadCastUtils. onReceive unsubscribes on the first matching intent before handing it to
 * the callback. Intents with another action, or a null context or intent, are ignored and leave
 * the registration in place.
 */
package com.dradevio.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dradevio.support.lib.LocalBroadCastUtils;

public class PermissionReceiver extends BroadcastReceiver {
    public interface ReceiverCallback {
        void onReceiver(Intent intent);
    }

    Context mContext;
    ReceiverCallback mCallback;
    String mBroadCast;

    public PermissionReceiver(Context context, ReceiverCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Must be called before a broadcast can be handled, because onReceive compares each action
     * against the value stored here.
     */
    public void register(String broadCast) {
        mBroadCast = broadCast;
        IntentFilter intentFilter = new IntentFilter(broadCast);
        LocalBroadCastUtils.registerLocalReceiver(mContext, this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!TextUtils.equals(mBroadCast, action)) {
            return;
        }
        // Unregistering before the callback runs means the callback fires at most once per
        // register call.
        unReceive();
        if (mCallback != null) {
            mCallback.onReceiver(intent);
        }
    }

    public void unReceive() {
        LocalBroadCastUtils.unRegisterLocalReceiver(mContext, this);
    }

}
