/*
 * Checks whether the app may draw over other apps and, if it may not, runs the request through
 * PermissionOverlayActivity and a local broadcast. requestPermission succeeds at once when the
 * setting is on; otherwise it registers a receiver and starts the activity. When the broadcast
 * arrives the receiver is released, and 500 ms later on the main thread the setting is read again
 * and one boolean per name is passed to onCallback. The receiver and the handler are the shared
 * state, and release clears both, which cancels any pending delayed check.
 */
package com.dradevio.permission.impl.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.PermissionReceiver;
import com.dradevio.permission.impl.PermissionReceiverCallback;
import com.dradevio.permission.util.PermissionRunnable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionOverlayUtils extends PermissionBaseUtils{

    /**
     * Held between registration and the closing broadcast. A new request reuses an existing
     * receiver, which keeps the callback it was created with.
     */
    PermissionReceiver receiver;

    public PermissionOverlayUtils(Context context) {
        super(context);
    }

    @Override
    public void requestPermission(String[] permissions, OnPermissionCallback callback) {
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
        // This action must equal the one PermissionOverlayActivity broadcasts.
        receiver.register("com.alvirel.permission.system_alert_window");

        Intent intent = PermissionOverlayActivity.getIntent(mContext,permissions);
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

    private void processReceiver(Intent intent, final OnPermissionCallback callback) {
        releaseReceiver();
        String[] permissions = intent.getStringArrayExtra("permissions");
        PermissionRunnable runnable = new PermissionRunnable<OnPermissionCallback,String[]>(callback,permissions) {
            @Override
            public void callback(OnPermissionCallback callback, String[] info) {
                boolean[] result = hasPermission(mContext,info);
                onCallback(callback,info,result);
            }
        };
        // After release the handler is null, so a broadcast that arrives later posts nothing and
        // no callback is delivered.
        if(mHandler != null) {
            mHandler.postDelayed(runnable, 500);
        }
    }

    private void releaseReceiver() {
        if(receiver != null){
            receiver.unReceive();
            receiver = null;
        }
    }

    /**
     * Bound to the main looper, so the delayed check and its callback run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void release() {
        releaseReceiver();
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private boolean hasAllPermission(Context context, String[] permissions) {
        boolean result = true;
        for(int i=0;i<permissions.length;i++){
            // The first false ends the loop, and an empty array yields true.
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
        // The name is ignored, and every entry reports the single overlay setting.
        return overlayEnable(context);
    }

    /**
     * 是否开启允许应用悬浮窗
     */
    private static boolean overlayEnable(Context context) {
        // Stays true below Android 4.4, and also whenever the reflective check below throws.
        boolean enable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enable = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // On Android 4.4 to 5.1 the app-ops service and MODE_ALLOWED are reached by
                // reflection. The mode returned by checkOp is compared with MODE_ALLOWED.
                Class<?> clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                String serviceName = (String) field.get(clazz);
                Method method = clazz.getMethod("getSystemService", String.class);
                Object service = method.invoke(context, serviceName);

                Class<?> managerClazz = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = managerClazz.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);

                // op 24 is the system alert window operation, checked against MODE_ALLOWED
                Method checkOpMethod = managerClazz.getMethod("checkOp", int.class, int.class, String.class);
                Object result = checkOpMethod.invoke(service, 24, Binder.getCallingUid(), context.getPackageName());
                enable = (Integer) result == modeAllowedField.getInt(managerClazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return enable;

    }



}
