/*
 * Asks the user for runtime permissions not yet held and reports the outcome as one boolean
 * through a registered callback. CheckPermission records the request code and either starts the
 * system request or, when nothing is missing, calls back true at once; the host must forward its
 * permission results to onRequestPermissionsResult. The callback must be set before
 * CheckPermission, since the immediate case calls it from inside that method.
 */
package com.alvirel.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    Activity activity;
    int requestCode;

    public PermissionUtils(Activity activity){
        this.activity = activity;
    }

    public boolean CheckPermission(int requestCode, String[] per){
        return CheckPermission(requestCode,per,null);
    }

    /**
     * Returns true when a system request was started and false when every permission is already
     * held or the device is below Android M, where nothing is asked. A check that throws leaves
     * result at 0, equal to PERMISSION_GRANTED, so that permission is not requested.
     */
    public boolean CheckPermission(int requestCode, String[] per,Fragment fragment){
        boolean flag = false;
        this.requestCode = requestCode ;
        List<String> permiss = new ArrayList<String>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for(int i=0 ;i<per.length;i++){
                int result = 0 ;
                try{
                    result = ActivityCompat.checkSelfPermission(activity,per[i])  ;
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(result!= PackageManager.PERMISSION_GRANTED){
                    permiss.add(per[i]) ;
                }
            }
        }
        if(permiss.size()>0){
            flag = true ;
            String[] addper = new String[permiss.size()] ;
            permiss.toArray(addper) ;
            // A given support Fragment issues the request, so results arrive at that fragment's
            // onRequestPermissionsResult instead of the activity's.
            if(fragment!=null){
                fragment.requestPermissions(addper,requestCode);
            }else{
                ActivityCompat.requestPermissions(activity,addper,requestCode) ;
            }
        }else{
            flag = false ;
            // 不需要显示权限提示
            onCallback(true) ;
        }

        return flag ;
    }

    /**
     * Only the latest requestCode is matched. Null or empty grantResults mean the request was
     * interrupted, and report failure.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(this.requestCode==requestCode){
            boolean flag = grantResults != null && grantResults.length>0 ;
            if(flag){
                // One denial ends the check: results {PERMISSION_GRANTED, PERMISSION_DENIED}
                // report false.
                for(int i=0;i<grantResults.length;i++){
                    int result = grantResults[i] ;
                    if(result!=PackageManager.PERMISSION_GRANTED){
                        flag = false ;
                        break ;
                    }
                }
            }
            onCallback(flag);
        }
    }

    private void onCallback(boolean flag) {
        if(callback!=null){
            callback.onCallback(flag);
        }
    }
    public interface onPermissionCallback{
        void onCallback(boolean bool) ;
    }

    onPermissionCallback callback;
    public void setOnPermissionCallback(onPermissionCallback callback){
        this.callback = callback;
    }
}
