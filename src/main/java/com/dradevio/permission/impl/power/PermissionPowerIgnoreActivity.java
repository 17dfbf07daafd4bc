/*
 * Opens the system prompt that asks to exempt this app from battery optimizations, then reports
 * back through a local broadcast. It shows no layout of its own. It starts the prompt on creation,
 * and on return, or when there is no prompt to show, it broadcasts the original permission names
 * and finishes.
 */
package com.dradevio.permission.impl.power;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.dradevio.support.lib.LocalBroadCastUtils;

public class PermissionPowerIgnoreActivity extends AppCompatActivity {

    String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations suppresses the transition into this activity.
        overridePendingTransition(0,0);
        permissions = getIntent().getStringArrayExtra("permissions");
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getPowerIgnoreIntent();
        if(intent != null){
            startActivityForResult(intent, 1);
        }else{
            sendBroadcast(permissions);
        }
    }

    private Intent getPowerIgnoreIntent(){
        Intent intent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }

        return intent;
    }

    private void sendBroadcast(String[] permissions) {
        // This action must equal the one PermissionPowerIgnoreUtils registers for.
        Intent intent = new Intent("com.alvirel.permission.power");
        if(permissions != null){
            intent.putExtra("permissions",permissions);
        }
        LocalBroadCastUtils.sendLocalBroadcast(this,intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, because PermissionPowerIgnoreUtils reads the exemption again
        // itself.
        if(requestCode == 1){
            sendBroadcast(permissions);
        }
    }

    public static Intent getIntent(Context context, String[] permissions){
        Intent intent = new Intent(context,PermissionPowerIgnoreActivity.class);
        if(permissions != null){
            intent.putExtra("permissions",permissions);
        }
        return intent;
    }
}
