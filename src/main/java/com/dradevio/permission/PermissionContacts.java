/*
 * Shared string keys: the extras that pass the requested permissions and their boolean results
 * between the request screen and its requester, and the local broadcast actions for each kind of
 * permission outcome.
 */
package com.dradevio.permission;

public class PermissionContacts {

    //返回数据key
    public static final String RESULT = "result";
    //权限申请key
    public static final String PERMISSIONS = "permissions";

    //自定义权限广播内容
    //普通权限和6.0权限
    public static final String ACTION_NORMAL_PERMISSION = "com.alvirel.permission.normal";
    //悬浮窗
    public static final String ACTION_SYSTEM_ALERT_WINDOW_PERMISSION = "com.alvirel.permission.system_alert_window";
    //通知栏权限
    public static final String ACTION_NOTIFICATION_PERMISSION = "com.alvirel.permission.notification";
    //忽略电池优化
    public static final String ACTION_POWER_PERMISSION = "com.alvirel.permission.power";
}
