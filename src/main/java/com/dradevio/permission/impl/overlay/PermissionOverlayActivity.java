/*
 * Shows a confirm dialog for the floating window permission and reports back to
 * PermissionOverlayUtils through a local broadcast. The positive button opens the system overlay
 * settings for this package. The negative button, or any return from that settings screen, sends
 * the broadcast with the original permission names and finishes the activity. The broadcast
 * carries no grant result, so PermissionOverlayUtils checks the setting again itself.
 */
package com.dradevio.permission.impl.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dradevio.permission.ui.PermissionDialogActivity;
import com.dradevio.support.lib.LocalBroadCastUtils;

public class PermissionOverlayActivity extends PermissionDialogActivity {

    String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The names are kept so they can be echoed in the closing broadcast. The field stays null
        // if the launching intent had none.
        permissions = getIntent().getStringArrayExtra("permissions");
    }

    @Override
    protected void initDialog() {
        tvDialogMsg.setText("APP申请开启悬浮窗权限");
        tvNegative.setText("拒绝");
        tvPositive.setText("去开启");
    }

    @Override
    protected void onOKClick() {
        handlerIntent();
    }

    private void handlerIntent() {
        startActivityForResult(getOverlaySetting(this), 1);
    }

    private Intent getOverlaySetting(Activity activity){
        Intent intent;
        // Below Android 6.0 the app details screen is opened instead of the overlay settings
        // action. Both use a package URI for this app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
        intent.setData(Uri.fromParts("package",activity.getPackageName(),null));
        return intent;
    }

    @Override
    protected void onCancelClick() {
        sendBroadcast(permissions);
    }

    private void sendBroadcast(String[] permissions) {
        // This action must equal the one PermissionOverlayUtils registers for.
        Intent intent = new Intent("com.alvirel.permission.system_alert_window");
        if(permissions != null){
            intent.putExtra("permissions",permissions);
        }
        LocalBroadCastUtils.sendLocalBroadcast(this,intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted, and only the request code used in handlerIntent is checked.
        if(requestCode == 1){
            sendBroadcast(permissions);
        }
    }

    public static Intent getIntent(Context context,String[] permissions){
        Intent intent = new Intent(context,PermissionOverlayActivity.class);
        if(permissions != null){
            intent.putExtra("permissions",permissions);
        }
        return intent;
    }
}
