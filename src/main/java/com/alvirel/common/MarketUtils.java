package com.alvirel.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 *
 * 应用市场工具
 */
public class MarketUtils {


    public static ErrorCode goMarket(Context context, String packageName){
        ErrorCode ret = toCommonMarket(context,packageName);
        // A non-null result means startActivity threw. The fallback runs only when the
        // manufacturer string contains lowercase "samsung"; on any other device the first error is
        // returned.
        if(ret!=null){
            String manufacturer = DeviceUtils.getManufacturer();
            if(manufacturer.contains("samsung")){
                return toSamsungMarket(context,packageName);
            }
        }
        return ret;
    }

    /**
     * 启动市场
     * <p>
     * packageName : 应用包名
     */
    private static ErrorCode toCommonMarket(Context context,String packageName) {
        return  toMarketApp(context,"market://details?id=",packageName,"");
    }

    /**
     * 启动三星手机市场
     * <p>
     * packageName : 应用包名
     */
    private static ErrorCode toSamsungMarket(Context context,String packageName) {
        return  toMarketApp(context,"http://apps.samsung.com/appquery/appDetail.as?appId=",packageName,"com.sec.android.app.samsungapps");
    }

    private static ErrorCode toMarketApp(Context context,String prefix,String packageName,String marketpk){
        Uri uri = Uri.parse(prefix+packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // An empty marketpk leaves the intent unbound, so any handler of the link may open it. The
        // Samsung call pins it to the Samsung store package.
        if (!TextUtils.isEmpty(marketpk)) {
            intent.setPackage(marketpk);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Any exception here, such as no matching activity, is mapped to code 2 and returned
            // instead of thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 2：无法找到市场
            return  new ErrorCode(2,e);
        }
        return null;
    }

    /**
     * 错误码定义
     */
    public static class ErrorCode {
        /**
         * Every ErrorCode created in this class carries code 2.
         */
        int code  = 0;
        Throwable throwable;
        public  ErrorCode(int code,Throwable throwable){
            this.code = code;
            this.throwable = throwable;
        }

        public int getCode(){
            return code;
        }
        public Throwable getThrowable(){
            return throwable;
        }
    }
}
