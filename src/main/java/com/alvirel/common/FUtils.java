/*
 * Small helpers: a short Toast that skips a null context or empty text, and UTF-8 URL encoding.
 */
package com.alvirel.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class FUtils {
    public static void Toast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * UTF-8 URL 编码，null 为空串
     */
    public static String URLEncoder(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes '+': 'a b&c' becomes 'a+b%26c'.
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }
}
