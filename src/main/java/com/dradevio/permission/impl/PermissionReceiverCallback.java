/*
 * Binds an OnPermissionCallback to a receiver callback. The one-argument onReceiver that
 * PermissionReceiver calls forwards the intent together with the callback stored at construction,
 * so subclasses handle the broadcast with the requester's callback at hand.
 */
package com.dradevio.permission.impl;

import android.content.Intent;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.PermissionReceiver;

public abstract class PermissionReceiverCallback implements PermissionReceiver.ReceiverCallback {
    PermissionBaseUtils.OnPermissionCallback mCallback;

    public PermissionReceiverCallback(PermissionBaseUtils.OnPermissionCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceiver(Intent intent) {
        onReceiver(intent, mCallback);
    }

    public abstract void onReceiver(Intent intent, PermissionBaseUtils.OnPermissionCallback callback);
}
