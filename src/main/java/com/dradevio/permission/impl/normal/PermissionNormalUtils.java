/*
 * Requests ordinary runtime permissions by launching PermissionNormalActivity and waiting for its
 * local broadcast. Below Android 6.0, requestPermission reports every permission as granted.
 * Otherwise it registers a PermissionReceiver for ACTION_NORMAL_PERMISSION before starting the
 * activity, and processReceiver unregisters it and forwards the broadcast's permission and result
 * arrays to the callback. If the activity cannot be started, the request is reported as failed and
 * the receiver is dropped. The static hasPermission methods check the current grant state without
 * any UI.
 */
package com.dradevio.permission.impl.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.PermissionContacts;
import com.dradevio.permission.PermissionReceiver;
import com.dradevio.permission.impl.PermissionReceiverCallback;

public class PermissionNormalUtils extends PermissionBaseUtils {
    PermissionReceiver receiver;

    public PermissionNormalUtils(Context context) {
        super(context);
    }

    @Override
    public void requestPermission(String[] permissions, OnPermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onSuccess(permissions, callback);
        } else {
            requestPermissionImpl(permissions, callback);
        }
    }

    private void requestPermissionImpl(String[] permissions, final OnPermissionCallback callback) {
        if (receiver == null) {
            PermissionReceiverCallback receiverCallback = new PermissionReceiverCallback(callback) {
                @Override
                public void onReceiver(Intent intent, OnPermissionCallback callback) {
                    processReceiver(intent, callback);
                }
            };
            receiver = new PermissionReceiver(mContext, receiverCallback);
        }
        // Registered before the activity starts so that the receiver is in place when the activity
        // sends its result broadcast.
        receiver.register(PermissionContacts.ACTION_NORMAL_PERMISSION);
        Intent intent = PermissionNormalActivity.getIntent(mContext, permissions);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Every permission is reported as denied, and the receiver is unregistered because no
            // broadcast will follow.
            onFail(permissions, callback);
            releaseReceiver();
        }
    }

    /**
     * 处理广播
     *
     * @param intent
     * @param callback
     */
    private void processReceiver(Intent intent, OnPermissionCallback callback) {
        // Clears the field so that the next request creates a receiver bound to that request's
        // callback.
        releaseReceiver();
        String[] permissions = intent.getStringArrayExtra(PermissionContacts.PERMISSIONS);
        // Either array may be null if the activity sent no extra for it; both values pass to the
        // callback unchanged.
        boolean[] result = intent.getBooleanArrayExtra(PermissionContacts.RESULT);
        onCallback(callback, permissions, result);
    }

    private void releaseReceiver() {
        if (receiver != null) {
            receiver.unReceive();
            receiver = null;
        }
    }

    /**
     * Unregisters any receiver still waiting, so no broadcast reaches the callback after this
     * call.
     */
    @Override
    public void release() {
        releaseReceiver();
    }

    /**
     * 检查权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean[] hasPermission(Context context, String[] permissions) {
        // Results follow input order; for example, {CAMERA, RECORD_AUDIO} with only the camera
        // granted gives {true, false}.
        boolean[] result = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = hasPermission(context, permissions[i]);
        }
        return result;
    }

    /**
     * 检查权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        return nativePermissionCheck(context, permission);
    }

    /**
     * 检测普通权限
     *
     * @param context
     * @param permission
     * @return 检查结果
     */
    private static boolean nativePermissionCheck(Context context, String permission) {
        //检测申请到的权限
        int isAllow =
                ActivityCompat.checkSelfPermission(context, permission);
        // Only PERMISSION_GRANTED counts as held; any other result maps to false.
        return isAllow == PackageManager.PERMISSION_GRANTED;
    }
}
