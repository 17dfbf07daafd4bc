/*
 * Opens a mini program page through the open SDK's IWXAPI, which is created from the app id on the
 * first OpenPage and then reused. onDestroy detaches and drops that api, then uses reflection to
 * set a static field of SDK class g to null. A later OpenPage after that creates a fresh api.
 */
package com.alvirel.common;

import android.content.Context;

import com.tencent.a.a.a.a.g;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;

public class WXFunction {
    String WEIXIN_APPID = "";
    IWXAPI api = null;
    Context context;

    public WXFunction(Context context, String WEIXIN_APPID) {
        this.context = context;
        this.WEIXIN_APPID = WEIXIN_APPID;
    }

    public void OpenPage(String userName, String path) {
        OpenPage(userName, path, 0);
    }

    public void OpenPage(String userName, String path, int miniprogramType) {
        if (api == null) api = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        //可选打开：0-正式版  1-开发版  2-体验版
        if (miniprogramType == 0) {
            req.miniprogramType = 0;
        } else if (miniprogramType == 1) {
            req.miniprogramType = 1;
        } else if (miniprogramType == 2) {
            req.miniprogramType = 2;
        }
        try {
            // If the app is not installed, the user gets a toast and nothing is sent; any
            // exception from the check or the send is only printed.
            if (api.isWXAppInstalled()) {
                api.sendReq(req);
            } else {
                FUtils.Toast(context, "请先安装微信");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        if (api != null) {
            try {
                api.detach();
                // If detach throws, this line is skipped and the old api stays in place for the
                // next OpenPage.
                api = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs only when an api was created, so calling onDestroy before any OpenPage
            // does nothing.
            CleanWeixinResource();
        }
    }

    /**
     * 清除微信的所有资源
     */
    public static void CleanWeixinResource() {
        try {
            // The field named V is looked up on class g and set to null with a null target, which
            // Java requires to be a static field; any failure is only printed.
            Field declaredField = g.class.getDeclaredField("V");
            declaredField.setAccessible(true);
            declaredField.set(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
