/*
 * Returns the app's private files directory, creating it first if it is absent.
 */
package com.alvirel.common;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * 应用私有文件目录
     */
    public static File getAppFile(Context context) {
        File dir = context.getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
