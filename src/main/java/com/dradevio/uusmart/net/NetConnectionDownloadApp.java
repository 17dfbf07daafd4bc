/*
 * Downloads an APK into the app's download directory as "apk.apk". Toasts are shown when it starts
 * and on each progress update, and each progress value is rebroadcast locally under
 * Global.UPDATE_PROGRESS with the extra "Progress". InstallApp is called separately and hands that
 * same file to the system installer, or shows a toast if the file is absent or cannot be opened.
 */
package com.dradevio.uusmart.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.dradevio.uusmart.util.FileTools;
import com.dradevio.uusmart.util.Global;
import com.dradevio.uusmart.util.ToastUtils;

import java.io.File;

public class NetConnectionDownloadApp extends com.dradevio.uusmart.net.NetConnectionThread {
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * @param context
     * @param fCallback
     */
    public NetConnectionDownloadApp(Context context, FRequestCallBack fCallback) {
        // needDialog is false, so no wait dialog is requested for the download.
        super(context, false, false, "请稍后。。。", fCallback);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void PostData(String url) {
        // This path must match the one InstallApp checks, or installation reports an empty
        // download.
        File file = new File(FileTools.getDownloadFile(mContext), "apk.apk");
        super.PostData(url, 0, null, 2, null, file.getAbsolutePath());
    }

    @Override
    protected void onPreExecute() {
        ToastUtils.toast(mContext, "开始下载");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each update shows a toast with the current value, followed by the local broadcast.
        ToastUtils.toast(mContext, "下载完成" + values[0]);
        Intent intent = new Intent(Global.UPDATE_PROGRESS);
        intent.putExtra("Progress", values[0]);
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        super.onProgressUpdate(values);
    }

    public void InstallApp() {
        File file = new File(FileTools.getDownloadFile(mContext), "apk.apk");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = mContext.getPackageName() + ".fileprovider";
                // 获取安装包文件的Uri
                data = FileProvider.getUriForFile(mContext, authority, file);
                // 给目标应用一个临时授予权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before 7.0, a plain file URI is accepted by the installer.
                data = Uri.parse("file://" + file.getAbsolutePath());
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // If no activity can handle the intent, the exception is caught and a failure toast is
            // shown.
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toast(mContext, "安装失败！");
            }
        } else {
            ToastUtils.toast(mContext, "下载文件为空");
        }
    }
}
