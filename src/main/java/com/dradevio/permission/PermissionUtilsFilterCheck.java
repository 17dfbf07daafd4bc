/*
 * Answers whether one permission is currently held. checkPermission clears the shared result field
 * and lets the inherited switch pick a category. The chosen hook then stores the answer from that
 * category's hasPermission. Calls on one instance must run one at a time, since each call
 * overwrites the same field.
 */
package com.dradevio.permission;

import android.content.Context;

import com.dradevio.permission.impl.normal.PermissionNormalUtils;
import com.dradevio.permission.impl.notification.PermissionNotificationUtils;
import com.dradevio.permission.impl.overlay.PermissionOverlayUtils;
import com.dradevio.permission.impl.power.PermissionPowerIgnoreUtils;

public class PermissionUtilsFilterCheck extends PermissionUtilsFilter {

    boolean result;

    public PermissionUtilsFilterCheck(Context context) {
        super(context);
    }

    public boolean checkPermission(String permission) {
        // Cleared before each call so that no answer from a previous permission carries over.
        result = false;
        filterPermission(permission);
        return result;
    }


    @Override
    protected void onPermissionNormal(String permission) {
        result = PermissionNormalUtils.hasPermission(context, permission);
    }

    @Override
    protected void onPermissionNotification(String permission) {
        result = PermissionNotificationUtils.hasPermission(context, permission);
    }

    @Override
    protected void onPermissionSystemWindow(String permission) {
        result = PermissionOverlayUtils.hasPermission(context, permission);
    }

    @Override
    protected void onPermissionPower(String permission) {
        result = PermissionPowerIgnoreUtils.hasPermission(context, permission);
    }
}
