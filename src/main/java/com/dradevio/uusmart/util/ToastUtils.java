/*
 * Shows a short toast only when the calling thread has a Looper and the message is non-empty;
 * otherwise it does nothing.
 */
package com.dradevio.uusmart.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void  toast(Context context,String msg){
        if(Looper.myLooper()!=null){
            if(!TextUtils.isEmpty(msg)){
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
