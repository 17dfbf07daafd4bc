/*
 * Picks a download directory. It uses the app's external Downloads folder when external storage is
 * mounted and that folder exists or can be made and is writable; otherwise it falls back to
 * internal files.
 */
package com.dradevio.uusmart.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileTools {
    public static File getDownloadFile(Context context){
        File fdir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalDir != null) {
                    if (!externalDir.exists()) {
                        externalDir.mkdir();
                    }
                    if (externalDir.exists() && externalDir.canWrite()) {
                        fdir = externalDir;
                    }
                }
            }catch (Exception ex){
                // A failure here is only logged; fdir stays null and the fallback below applies.
                ex.printStackTrace();
            }
        }
        if(fdir == null){
            fdir = context.getFilesDir();
        }
        return fdir;
    }

}
