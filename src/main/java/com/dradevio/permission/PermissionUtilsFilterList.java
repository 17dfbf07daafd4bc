/*
 * Groups permission strings by category for the request flow. getList empties the shared
 * SparseArray and feeds each string through the inherited switch; each hook appends the string to
 * the list under NORMAL, NOTIFICATION, SYSTEM_ALERT or POWER. Categories with no input have no
 * entry, so get returns null for them. The returned array is this instance's own field, so a later
 * getList call clears it.
 */
package com.dradevio.permission;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtilsFilterList extends PermissionUtilsFilter {
    SparseArray<List<String>> allPermission = new SparseArray<>();
    public static final int NORMAL = 0;
    public static final int NOTIFICATION = 1;
    public static final int SYSTEM_ALERT = 2;
    public static final int POWER = 3;

    public PermissionUtilsFilterList(Context context) {
        super(context);
    }

    public SparseArray<List<String>> getList(String[] permission) {
        allPermission.clear();
        for (int i = 0; i < permission.length; i++) {
            filterPermission(permission[i]);
        }
        return allPermission;
    }

    @Override
    protected void onPermissionNormal(String permission) {
        updatePermission(permission, NORMAL);
    }

    @Override
    protected void onPermissionNotification(String permission) {
        updatePermission(permission, NOTIFICATION);
    }

    @Override
    protected void onPermissionSystemWindow(String permission) {
        updatePermission(permission, SYSTEM_ALERT);
    }

    @Override
    protected void onPermissionPower(String permission) {
        updatePermission(permission, POWER);
    }

    /**
     * Creates each list on first use and keeps input order and duplicates. For example, {CAMERA,
     * SYSTEM_ALERT_WINDOW, CAMERA} yields key 0 -> [CAMERA, CAMERA] and key 2 ->
     * [SYSTEM_ALERT_WINDOW].
     */
    private void updatePermission(String permission, int key) {
        List<String> list = allPermission.get(key);
        if (list == null) {
            list = new ArrayList<>();
            allPermission.put(key, list);
        }
        list.add(permission);
    }
}
