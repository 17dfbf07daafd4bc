/*
 * Null-tolerant helpers around the support library's in-process LocalBroadcastManager. Each one
 * obtains the manager from the context and registers, unregisters or sends only when every needed
 * argument is non-null. Otherwise it does nothing and raises no error.
 */
package com.dradevio.support.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadCastUtils {

    public static void registerLocalReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Stays null when the context is null, which skips the call below.
        LocalBroadcastManager localBroadcastManager = null;
        if (context != null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (localBroadcastManager != null && broadcastReceiver != null && intentFilter != null) {
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public static void unRegisterLocalReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager localBroadcastManager = null;
        if (context != null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (localBroadcastManager != null && broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager localBroadcastManager = null;
        if (context != null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (localBroadcastManager != null && intent != null) {
            // Delivery goes only to matching receivers registered with this app's local manager.
            // Other apps never see these broadcasts.
            localBroadcastManager.sendBroadcast(intent);
        }
    }

}
