/*
 * Drives the splash flow. init records a start time and posts the config request. On success, the
 * abridged URL is stored and initHandler opens MainActivity no sooner than two seconds after that
 * start. On failure, a non-cancelable dialog offers a retry, which reruns init, or an exit. The
 * timestamp, request, url and handler are instance state shared across these callbacks. The host
 * must call onDestroy to stop the request and any pending launch.
 */
package com.dradevio.uusmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alvirel.comdialog.v2.BaseDialog;
import com.alvirel.comdialog.v2.CommonDialog;
import com.alvirel.netlib.BaseNetConnection;
import com.alvirel.netlib.NetConnectionThread;
import com.dradevio.uusmart.net.NetConnectionGetConfig;

public class SplashProcess {
    Activity activity;
    Handler handler;

    public SplashProcess(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reset by each init, so a retry restarts the two-second minimum.
     */
    long current = 0;
    NetConnectionGetConfig netConnectionGetConfig;

    public void init() {
        current = SystemClock.elapsedRealtime();
        NetConnectionThread.FRequestCallBack fRequestCallBack = new NetConnectionThread.FRequestCallBack() {
            @Override
            public void onFailure(Object object, BaseNetConnection.ResponseCode responseCode) {
                showTips(responseCode.getMessage());
            }

            @Override
            public void onSuccess(Object object, BaseNetConnection.ResponseCode responseCode) {
                // url is set only when the callback object is the config request; otherwise it
                // stays null and openMain uses the default address.
                if (object instanceof NetConnectionGetConfig) {
                    url = netConnectionGetConfig.getAbridgedUrl();
                }
                initHandler();
            }

            @Override
            public void onCanceled(Object object) {

            }
        };
        netConnectionGetConfig = new NetConnectionGetConfig(activity, fRequestCallBack);
        netConnectionGetConfig.PostData(BuildConfig.HOST);
    }

    private void showTips(String content) {
        // The dialog cannot be dismissed by touching outside it or by pressing back, so the user
        // must choose retry or exit.
        CommonDialog commonDialog = new CommonDialog(activity,0,0);
        commonDialog.getDialogProcess().setSureText("重试");
        commonDialog.getDialogProcess().setCancelText("退出");
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancelable(false);
        commonDialog.getDialogProcess().setContentText(content);
        commonDialog.setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListener() {
            @Override
            public void onClick(BaseDialog baseDialog, int which) {
                // 1：重试
                if(which == 1){
                    // Retry creates a new request object, replacing the earlier one in
                    // netConnectionGetConfig.
                    init();
                }else {
                    activity.finish();
                }
            }
        });
        commonDialog.show();
    }

    public void initHandler() {
        long currentTime = SystemClock.elapsedRealtime();
        // 启动页至少显示2秒
        long delay = 2000L - (currentTime - current);
        if (delay > 0) {
            // Posting to the main looper runs openMain on the UI thread and lets onDestroy cancel
            // it.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, delay);
        } else {
            openMain();
        }
    }

    String url;

    private void openMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // A null or empty URL, including the empty string from a missing key, falls back to the
        // default address.
        if (TextUtils.isEmpty(url)) {
            intent.putExtra("Url", "https://www.delivery.example");
        } else {
            intent.putExtra("Url", url);
        }
        activity.startActivity(intent);
        // Finishing removes the splash from the back stack, so back in MainActivity does not
        // return here.
        activity.finish();
    }

    public void onDestroy() {
        if (netConnectionGetConfig != null) {
            netConnectionGetConfig.StopThread();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
