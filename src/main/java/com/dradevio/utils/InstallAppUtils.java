/*
 * Treats a file as an APK when the package manager can parse archive info from its path. A null
 * result, or any exception such as one from a null file, yields false.
 */
package com.dradevio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class InstallAppUtils {

    public static boolean checkFileIsApk(Context context, File file) {
        boolean isApk = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                isApk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApk;
    }

}
