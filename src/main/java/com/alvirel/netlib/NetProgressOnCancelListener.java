/*
 * Links a progress dialog's cancel event to NetConnectionThread.StopThread. onDestroy drops the
 * task reference once the task finishes, so a later cancel does nothing.
 */
package com.alvirel.netlib;

import android.content.DialogInterface;

public class NetProgressOnCancelListener implements DialogInterface.OnCancelListener {
    NetConnectionThread netConnectionThread;
    public NetProgressOnCancelListener(NetConnectionThread netConnectionThread) {
        this.netConnectionThread = netConnectionThread;
    }
    /***
     * 点击取消线程
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (netConnectionThread != null) {
            netConnectionThread.StopThread();
        }
    }

    public void onDestroy() {
        netConnectionThread = null;
    }
}
