/*
 * Shows the notification-permission prompt. Confirming opens this app's notification settings.
 * Cancelling, or returning from settings, sends a local broadcast carrying the permissions array
 * and closes the activity, so both paths end in the same broadcast.
 */
package com.dradevio.permission.impl.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dradevio.permission.ui.PermissionDialogActivity;
import com.dradevio.support.lib.LocalBroadCastUtils;

/**
 * Explains the notification switch, opens the app's notification settings, and on return or
 * refusal broadcasts so that PermissionNotificationUtils re-checks the real setting.
 */
public class PermissionNotificationActivity extends PermissionDialogActivity {

    /**
     * Copied from the launch intent's 'permissions' extra. It is null when that extra was absent,
     * and then the broadcast carries no extra either.
     */
    String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
    }

    @Override
    protected void initDialog() {
        tvDialogMsg.setText("APP申请开启通知权限");
        tvNegative.setText("拒绝");
        tvPositive.setText("去开启");
    }

    @Override
    protected void onOKClick() {
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(getNotificationSetting(), 1);
    }

    private Intent getNotificationSetting() {
        Intent intent;
        // Android 8.0 and later have a screen for one app's notification settings; older versions
        // fall back to the app details screen, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        return intent;
    }

    @Override
    protected void onCancelClick() {
        sendBroadcast(permissions);
    }

    private void sendBroadcast(String[] permissions) {
        // This action must equal the one PermissionNotificationUtils registers for.
        Intent intent = new Intent("com.alvirel.permission.notification");
        if (permissions != null) {
            intent.putExtra("permissions", permissions);
        }
        LocalBroadCastUtils.sendLocalBroadcast(this, intent);
        // finish here closes the prompt on both the cancel path and the return path.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so leaving the settings screen by any means sends the
        // broadcast.
        if (requestCode == 1) {
            sendBroadcast(permissions);
        }
    }

    /**
     * Overloads, rather than overrides, Activity.getIntent(); the no-argument call in onCreate
     * still returns the launching intent.
     */
    public static Intent getIntent(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionNotificationActivity.class);
        if (permissions != null) {
            intent.putExtra("permissions", permissions);
        }
        return intent;
    }
}
