/*
 * Checks whether the app is exempt from battery optimizations and, if it is not, asks for the
 * exemption through PermissionPowerIgnoreActivity. It registers a receiver for the power action
 * and starts the activity. On the activity's broadcast it releases the receiver, waits 500 ms on
 * the main looper, then reports one result per name through processCallback and onCallback.
 * release unregisters the receiver and cancels any pending check.
 */
package com.dradevio.permission.impl.power;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.PermissionReceiver;
import com.dradevio.permission.impl.PermissionReceiverCallback;
import com.dradevio.permission.util.PermissionRunnable;

public class PermissionPowerIgnoreUtils extends PermissionBaseUtils{

    PermissionReceiver receiver;

    public PermissionPowerIgnoreUtils(Context context) {
        super(context);
    }

    @Override
    public void requestPermission(String[] permissions, OnPermissionCallback callback) {
        // With an empty array, or when the exemption already holds, onSuccess runs without showing
        // anything.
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
        // Registered before the activity starts, because below Android 6.0 that activity
        // broadcasts straight from onCreate.
        receiver.register("com.alvirel.permission.power");

        Intent intent = PermissionPowerIgnoreActivity.getIntent(mContext,permissions);
        // Starting an activity from a non-Activity context requires a new task.
        if(!(mContext instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            onFail(permissions,callback);
            releaseReceiver();
        }
    }

    private void processReceiver(Intent intent, final OnPermissionCallback callback) {
        releaseReceiver();
        String[] permissions = intent.getStringArrayExtra("permissions");
        PermissionRunnable runnable = new PermissionRunnable<OnPermissionCallback,String[]>(callback,permissions) {
            @Override
            public void callback(OnPermissionCallback callback, String[] info) {
                processCallback(info,callback);
            }
        };
        // Skipped after release has nulled the handler, in which case no result is reported.
        if(mHandler != null) {
            mHandler.postDelayed(runnable, 500);
        }
    }

    private void processCallback(String[] permissions, OnPermissionCallback callback) {
        boolean[] result = hasPermission(mContext,permissions);
        onCallback(callback,permissions,result);
    }

    private void releaseReceiver() {
        if(receiver != null){
            receiver.unReceive();
            receiver = null;
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void release() {
        releaseReceiver();
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            // Nulled so that a broadcast arriving after release cannot schedule new work.
            mHandler = null;
        }
    }

    private boolean hasAllPermission(Context context, String[] permissions) {
        boolean result = true;
        for(int i=0;i<permissions.length;i++){
            // Example: for two names with no exemption, the first check is false and the loop
            // stops there.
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
        // The permission name is unused, and every entry reflects the one app-wide exemption.
        return isIgnoringBatteryOptimizations(context);
    }

    /**
     * 耗电是否享受白名单
     */
    private static boolean isIgnoringBatteryOptimizations(Context context) {
        // Defaults to true, so Android versions below 6.0, a missing PowerManager or a throwing
        // query all count as exempt.
        boolean isIgnoring = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                try {
                    isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return isIgnoring;
    }



}
