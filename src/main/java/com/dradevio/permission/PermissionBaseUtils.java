/*
 * Base for permission requesters: a subclass implements requestPermission and release, and reports
 * the outcome through onSuccess, onFail or onCallback. Each of these forwards to the caller's
 * OnPermissionCallback only when it is non-null. onSuccess and onFail build a result array with
 * one entry per requested permission.
 */
package com.dradevio.permission;

import android.content.Context;

import java.util.Arrays;

public abstract class PermissionBaseUtils {
    public interface OnPermissionCallback {
        void onPermissionCallback(String[] permissions, boolean[] result);
    }

    protected Context mContext;

    public PermissionBaseUtils(Context context) {
        this.mContext = context;
    }

    protected void onCallback(OnPermissionCallback callback, String[] permissions,
                              boolean[] result) {
        if (callback != null) {
            callback.onPermissionCallback(permissions, result);
        }
    }

    /**
     * Marks every permission as granted; for example, three permissions give {true, true, true}.
     */
    protected void onSuccess(String[] permissions, OnPermissionCallback callback) {
        boolean[] result = getResult(permissions);
        Arrays.fill(result, true);
        onCallback(callback, permissions, result);
    }

    /**
     * Relies on Java's default of false for a new boolean array, so every permission is reported
     * as denied.
     */
    protected void onFail(String[] permissions, OnPermissionCallback callback) {
        boolean[] result = getResult(permissions);
        onCallback(callback, permissions, result);
    }

    private boolean[] getResult(String[] permissions) {
        return new boolean[permissions.length];
    }

    /**
     * 权限请求时调用
     *
     * @param permissions
     * @param callback    ,自定义权限
     */
    public abstract void requestPermission(String[] permissions, OnPermissionCallback callback);

    /**
     * 释放资源
     */
    public abstract void release();


}
