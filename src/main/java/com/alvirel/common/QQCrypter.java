package com.alvirel.common;

import android.content.Context;
import android.text.TextUtils;

public class QQCrypter {
	/**
	 * 获取QQ加密算法的默认key
	 */
	public static String getDefaultKey(Context activity,int page_Id){
		return QQEncryptUtils.getDefaultQQkey(activity,page_Id) ;
	}
	/**
	 * Empty text or key returns "". Otherwise the text passes through FUtils.URLEncoder before
	 * QQEncryptUtils.encrypt, and the result is trimmed. A failed encryption returns "".
	 */
	public static String encrypt(String text,String qq_key,Context activity,int page_Id){
		if(TextUtils.isEmpty(text)||TextUtils.isEmpty(qq_key)){
			return "" ;
		}
		StringBuffer des = null ;
		String result = FUtils.URLEncoder(text);
		try {
			des = QQEncryptUtils.encrypt(result, qq_key, activity, page_Id) ;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return des == null ? "" : des.toString().trim();
	}

}
