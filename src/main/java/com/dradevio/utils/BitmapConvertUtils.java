/*
 * Reads an image file from a path into a Bitmap. Returns null when the file cannot be opened or
 * decoded.
 */
package com.dradevio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;

public class BitmapConvertUtils {

    public static Bitmap convertFileToBitmap(String filePath) {
        Bitmap bitmap = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(fileStream);
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
