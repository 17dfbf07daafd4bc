/*
 * Builds an image-picking intent and copies the picked image, read through the content resolver
 * from the result intent's Uri, into a file at a given path. SaveSelectPicture returns null on
 * success and a CommonError otherwise: code 1 when opening, reading or writing throws, code 2 when
 * the intent is null.
 */
package com.alvirel.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoAlbumUtils {

    public static Intent getIntent(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent ;
    }

    public static CommonError SaveSelectPicture(Context activity, Intent intent, String savepath) {
        CommonError err = null ;
        if(intent!=null){
            Uri uri = intent.getData();
            InputStream is = null ;
            FileOutputStream fos = null ;
            try {
                InputStream input = activity.getContentResolver().openInputStream(uri);
                try {
                    // An existing file at savepath is overwritten; data is copied in 40960-byte
                    // chunks until read returns -1.
                    fos = new FileOutputStream(new File(savepath));
                    byte[] buffer = new byte[1024*40];
                    int len = 0;
                    while((len=input.read(buffer))!=-1){
                        fos.write(buffer,0,len);
                    }
                    input.close();
                } catch (Throwable t) {
                    // 出错时由下面统一关闭
                    is = input;
                    throw t;
                }
                // fos is nulled after closing so the finally block does not close it twice; on
                // success input is already closed and is stays null.
                fos.close();
                fos = null;
            } catch (Exception e) {
                err = new CommonError(1, e);
                e.printStackTrace();
            } finally {
                if(is!=null){
                    try{
                        is.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(fos!=null){
                    try{
                        fos.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else{
            err = new CommonError(2,new Exception("数据不存在")) ;
        }
        return err;
    }
}
