/*
 * Entry point for requesting and checking permissions. requestMultiplePermission splits the input
 * into normal, notification, battery-optimization and overlay groups, and wraps each group that
 * has entries in a PermissionUtilsTask run by a TaskExecutor. It then chains those tasks on a
 * TaskQueue. When the queue finishes, the outcome is re-read with checkMultiplePermission rather
 * than taken from the individual steps. The check methods route every permission through
 * PermissionUtilsFilterCheck, so requesting and checking use the same categories.
 */
package com.dradevio.permission;

import android.content.Context;
import android.util.SparseArray;

import com.dradevio.permission.impl.normal.PermissionNormalUtils;
import com.dradevio.permission.impl.notification.PermissionNotificationUtils;
import com.dradevio.permission.impl.overlay.PermissionOverlayUtils;
import com.dradevio.permission.impl.power.PermissionPowerIgnoreUtils;
import com.dradevio.queue.TaskExecutor;
import com.dradevio.queue.TaskQueue;

import java.util.List;

/**
 *
 * 说明：权限申请工具类
 */
public class PermissionUtils {
    //请求通知权限
    public static final String REQUEST_NOTIFICATION = "com.alvirel.permission.REQUEST_NOTIFICATION";
    //回调
    private PermissionBaseUtils.OnPermissionCallback mCallback;
    private Context mContext;

    public PermissionUtils(Context context) {
        this.mContext = context;
    }

    /**
     * mCallback is read inside onFinish, not captured when the request starts, so whichever
     * callback is set at that moment receives the result. With null, no final check runs.
     */
    public void setCallback(PermissionBaseUtils.OnPermissionCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 6.0申请权限
     *
     * @param permission 申请集合，会根据不同的设备类型自动过滤
     */
    public void requestMultiplePermission(String[] permission) {
        //请求前将权限列表分类
        SparseArray<List<String>> list = new PermissionUtilsFilterList(mContext).getList(permission);
        TaskQueue queue = new TaskQueue(permission);
        // Steps run as normal, notification, power, then overlay. A category absent from the input
        // yields null here, and getExecutor then returns null.
        queue.addTask(getExecutor(new PermissionNormalUtils(mContext), list.get(PermissionUtilsFilterList.NORMAL)));
        queue.addTask(getExecutor(new PermissionNotificationUtils(mContext), list.get(PermissionUtilsFilterList.NOTIFICATION)));
        queue.addTask(
                getExecutor(new PermissionPowerIgnoreUtils(mContext), list.get(PermissionUtilsFilterList.POWER)));
        queue.addTask(getExecutor(new PermissionOverlayUtils(mContext), list.get(PermissionUtilsFilterList.SYSTEM_ALERT)));
        queue.setCallBack(new TaskQueue.TaskCallBack<String[]>() {
            @Override
            public void onFinish(String[] permissions) {
                // The final result re-checks each permission at this point, so it reflects the
                // current grant state rather than what any single step reported.
                if (mCallback != null) {
                    boolean[] result = checkMultiplePermission(mContext, permissions);
                    mCallback.onPermissionCallback(permissions, result);
                }
            }
        });
        queue.startTaskQueue();
    }

    /**
     * A null list means the category had no permissions in the input, because
     * PermissionUtilsFilterList only creates a list when it adds to it.
     */
    private TaskExecutor getExecutor(PermissionBaseUtils utils, List<String> list) {
        if (list == null) {
            return null;
        }
        return new TaskExecutor(new PermissionUtilsTask(utils, list));
    }

    /**
     * 单个权限
     *
     * @param permission
     * @return
     */
    public static boolean checkSinglePermission(Context context, String permission) {
        // Wraps the permission in a one-element array and reads entry 0 of the result.
        return checkMultiplePermission(context, new String[]{permission})[0];
    }

    /**
     * 批量请求权限结果
     *
     * @param permission 权限列表
     * @return 返回对应的结果列表
     */
    public static boolean[] checkMultiplePermission(Context context, String[] permission) {
        // Entry i answers permission[i].
        boolean[] result = new boolean[permission.length];
        // One checker is reused for every entry; its checkPermission clears its result field
        // before each permission.
        PermissionUtilsFilterCheck check = new PermissionUtilsFilterCheck(context);
        for (int i = 0; i < permission.length; i++) {
            result[i] = check.checkPermission(permission[i]);
        }
        return result;
    }

}
