/*
 * Sorts a permission string into one of four categories and calls the matching hook. The
 * categories are the battery-optimization exemption, the library's own REQUEST_NOTIFICATION
 * constant, overlay, and everything else as a normal runtime permission. Subclasses decide what to
 * do with each category, either collecting the string or checking it.
 */
package com.dradevio.permission;

import android.Manifest;
import android.content.Context;

public abstract class PermissionUtilsFilter {
    protected Context context;

    public PermissionUtilsFilter(Context context) {
        this.context = context;
    }

    public void filterPermission(String permission) {
        // A null permission makes this String switch throw NullPointerException. Any unrecognised
        // string, including unknown custom ones, falls to the normal case.
        switch (permission) {
            case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                onPermissionPower(permission);
                break;
            case PermissionUtils.REQUEST_NOTIFICATION:
                onPermissionNotification(permission);
                break;
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                onPermissionSystemWindow(permission);
                break;
            default:
                onPermissionNormal(permission);
                break;
        }
    }

    protected abstract void onPermissionNormal(String permission);

    protected abstract void onPermissionNotification(String permission);

    protected abstract void onPermissionPower(String permission);

    protected abstract void onPermissionSystemWindow(String permission);
}
