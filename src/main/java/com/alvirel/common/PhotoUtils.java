/*
 * Builds a camera capture intent that writes the photo to a given file path, optionally pinned to
 * a preinstalled camera app and hinting which lens to open. getIntent combines three helpers: one
 * finds the first system camera activity, one turns the path into a Uri the camera app can write
 * to, and one picks the front lens when more than one camera is reported.
 */
package com.alvirel.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class PhotoUtils {

    /**
     * 创建照相机拍照的intent
     */
    public static Intent getIntent(Context context,String photoPath,boolean isSystemCamera,boolean isSelfie) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if(isSystemCamera){
            // If no system camera is found the intent stays unpinned and any capture app may
            // handle it.
            String packageName = getSystemCameraPackageName(context);
            if(!TextUtils.isEmpty(packageName)){
                intent.setPackage(packageName);
            }
        }
        Uri photoUri = getFileUri(context,photoPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if(!isSelfie){ //后置
            // The facing extra is only a hint that camera apps may ignore; 0 equals
            // CAMERA_FACING_BACK.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        }else {
            int facing = getCameraFacing(context);
            intent.putExtra("android.intent.extras.CAMERA_FACING", facing);
        }
        intent.putExtra("return-data",true);
        return intent;
    }

    /**
     * Returns the package of the first capture activity whose application has FLAG_SYSTEM, or null
     * if there is none or the query throws.
     */
    private static String getSystemCameraPackageName(Context context) {
        String packageName = null ;
        try{
            Intent systemCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameraList = context.getPackageManager().queryIntentActivities(systemCameraIntent,PackageManager.MATCH_ALL);
            if(cameraList!=null&&cameraList.size()>0){
                for(ResolveInfo info :cameraList){
                    if((info.activityInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)!=0){
                        packageName = info.activityInfo.packageName;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

    private static Uri getFileUri(Context context, String photoPath) {
        Uri uri=null;
        // From Android N a FileProvider content Uri is used, whose authority, package name plus
        // .fileprovider, must match a provider declared by the app; earlier versions pass a file
        // Uri.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", new File(photoPath));
        } else {
            uri=Uri.fromFile(new File(photoPath));
        }
        return uri;
    }

    /**
     * Returns CAMERA_FACING_FRONT when more than one camera is reported, for example ids
     * {"0","1"}, and CAMERA_FACING_BACK for one camera, none or any failure; Lollipop and later
     * count CameraManager ids, older versions use Camera.getNumberOfCameras.
     */
    private  static int getCameraFacing(Context context) {
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String[] ids = null ;
                try{
                    ids = cameraManager.getCameraIdList();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(ids!=null&&ids.length>1){
                    return  Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            }else{
                int cameras = Camera.getNumberOfCameras();
                if(cameras>1){
                    return  Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return  Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
