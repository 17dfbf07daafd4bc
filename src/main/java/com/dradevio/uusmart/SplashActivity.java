/*
 * Shows the splash layout and asks for external-storage write permission. When the permission
 * callback fires, it starts a SplashProcess that fetches the config and moves on to the main
 * screen. onDestroy passes teardown to that process only if it was created.
 */
package com.dradevio.uusmart;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradevio.permission.PermissionBaseUtils;
import com.dradevio.permission.impl.normal.PermissionNormalUtils;

public class SplashActivity extends AppCompatActivity {
    SplashProcess mProcess;
    PermissionNormalUtils permissionNormalUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    private void init() {
        permissionNormalUtils = new PermissionNormalUtils(this);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionBaseUtils.OnPermissionCallback fCallback = new PermissionBaseUtils.OnPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, boolean[] requestcodes) {
               // Runs whatever the grant results are, so a denied permission still continues to
               // the config request.
               initProcess();
            }
        };
         permissionNormalUtils.requestPermission(permissions,fCallback);
    }

    private void initProcess() {
        mProcess = new SplashProcess(this);
        mProcess.init();
    }

    @Override
    protected void onDestroy() {
        // The process is null if the activity is destroyed before the permission callback fires.
        if(mProcess!=null){
            mProcess.onDestroy();
        }
        super.onDestroy();
    }
}
