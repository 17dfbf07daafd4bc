/*
 * Request screen started by PermissionNormalUtils. It reads the permission array from the
 * launching intent, asks the system for those permissions on Android 6.0 and later, and converts
 * the grant codes into a boolean array. onResult publishes the permissions and results both as a
 * local ACTION_NORMAL_PERMISSION broadcast and as the activity result. It then closes with
 * transition animations disabled.
 */
package com.dradevio.permission.impl.normal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradevio.permission.PermissionContacts;
import com.dradevio.support.lib.LocalBroadCastUtils;

/**
 * 权限申请窗口
 */
public class PermissionNormalActivity extends AppCompatActivity {
    String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除默认动画
        overridePendingTransition(0, 0);
        permissions = getIntent().getStringArrayExtra(PermissionContacts.PERMISSIONS);
        handlerIntent();
    }

    /**
     * 处理请求
     */
    private void handlerIntent() {
        // Below API 23 there is no runtime request; a new boolean array reports each permission as
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(permissions, new boolean[permissions.length]);
            return;
        }
        // Request code 1 is the value that onRequestPermissionsResult filters on.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            // Maps each grant code to a boolean by position; for example, {PERMISSION_GRANTED,
            // PERMISSION_DENIED} becomes {true, false}.
            boolean[] result = new boolean[grantResults.length];
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result[i] = true;
                } else {
                    result[i] = false;
                }
            }
            // Sends the permissions array the system returned with the results, not the field read
            // in onCreate.
            onResult(permissions, result);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理结果
     *
     * @param data
     */
    private void onResult(String[] permissions, boolean[] data) {
        // Null values are left out of the intent, so a receiver reads null for a missing key.
        Intent intent = new Intent(PermissionContacts.ACTION_NORMAL_PERMISSION);
        if (permissions != null) {
            intent.putExtra(PermissionContacts.PERMISSIONS, permissions);
        }
        if (data != null) {
            intent.putExtra(PermissionContacts.RESULT, data);
        }
        // PermissionNormalUtils starts this screen with plain startActivity and learns the outcome
        // only from this broadcast. setResult serves callers that used startActivityForResult.
        LocalBroadCastUtils.sendLocalBroadcast(this, intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the closing animation is also suppressed.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the launch intent. A null array leaves the extra out, and onCreate then reads null.
     */
    public static Intent getIntent(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionNormalActivity.class);
        if (permissions != null) {
            intent.putExtra(PermissionContacts.PERMISSIONS, permissions);
        }
        return intent;
    }
}
