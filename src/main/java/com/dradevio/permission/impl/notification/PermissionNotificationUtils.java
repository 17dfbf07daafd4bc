/*
 * Checks whether the app may post notifications and, if it may not, sends the user to a prompt
 * activity and then waits for a local broadcast saying the prompt has closed. requestPermission
 * either succeeds at once or registers the receiver and starts the activity. processReceiver then
 * unregisters the receiver, reads the setting again and reports one boolean per requested name
 * through onCallback. The receiver field is the only state shared between these calls, and release
 * drops it if no broadcast arrives.
 */
package com.dradevio.permission.impl.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.PermissionReceiver;
import com.dradevio.permission.impl.PermissionReceiverCallback;

public class PermissionNotificationUtils extends PermissionBaseUtils{

    /**
     * Non-null only while a request waits for its closing broadcast, and cleared by
     * releaseReceiver. A new request reuses an existing receiver, which keeps the callback it was
     * created with.
     */
    PermissionReceiver receiver;

    public PermissionNotificationUtils(Context context) {
        super(context);
    }

    @Override
    public void requestPermission(String[] permissions, OnPermissionCallback callback) {
        // An empty array counts as already granted, so it goes straight to onSuccess.
        if(!hasAllPermission(mContext,permissions)){
            requestPermissionImpl(permissions,callback);
        }else{
            onSuccess(permissions,callback);
        }
    }

    private void requestPermissionImpl(String[] permissions, OnPermissionCallback callback) {
        if(receiver == null){
            PermissionReceiverCallback receiverCallback = new PermissionReceiverCallback(callback) {
                @Override
                public void onReceiver(Intent intent, OnPermissionCallback callback) {
                    processReceiver(intent,callback);
                }
            };
            receiver = new PermissionReceiver(mContext,receiverCallback);
        }
        // Registration comes before startActivity, so the receiver is already listening by the
        // time the prompt activity broadcasts.
        receiver.register("com.alvirel.permission.notification");

        Intent intent = PermissionNotificationActivity.getIntent(mContext,permissions);
        // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        if(!(mContext instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            // If the activity cannot start, the caller gets onFail and the receiver is dropped,
            // since no broadcast will follow.
            onFail(permissions,callback);
            releaseReceiver();
        }
    }

    private void processReceiver(Intent intent, OnPermissionCallback callback) {
        releaseReceiver();
        String[] permissions = intent.getStringArrayExtra("permissions");
        boolean[] result = hasPermission(mContext,permissions);
        onCallback(callback,permissions,result);
    }

    private void releaseReceiver() {
        if(receiver != null){
            receiver.unReceive();
            receiver = null;
        }
    }


    @Override
    public void release() {
        releaseReceiver();
    }

    private boolean hasAllPermission(Context context, String[] permissions) {
        boolean result = true;
        for(int i=0;i<permissions.length;i++){
            // Every name maps to the same app-wide setting, so the first false ends the loop.
            result = hasPermission(context,permissions[i]);
            if(!result){
                break;
            }
        }
        return result;
    }

    public static boolean[] hasPermission(Context context, String[] permissions) {
        boolean[] result = new boolean[permissions.length];
        for(int i=0;i<permissions.length;i++){
            result[i] = hasPermission(context,permissions[i]);
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission){
        // The permission name is not consulted, and the result is the app-wide notification
        // switch.
        return notificationEnable(context);
    }

    /**
     * 是否开启通知权限
     */
    private static boolean notificationEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }



}
