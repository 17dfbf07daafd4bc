/*
 * Sends a one-byte zero heartbeat over a connected socket every sleepTime milliseconds and ends
 * when replies stop arriving. Each pass of run first checks for a timeout, then writes the ping,
 * then sleeps. The loop stops on a timeout, a closed socket, a failed write or onDestroy, and then
 * reports onClose. Reply times come from ReceiverThread, which stores into the static
 * lastPingRespTime when it reads a zero byte, so the two threads share that state.
 */
package com.alvirel.common.xtuan;

import android.os.SystemClock;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Ping线程
 */
public class PingThread extends Thread {

    Socket socket;

    boolean isRun;
    long sleepTime, timeOut;//单位:毫秒
    public PingThread(Socket socket, long sleepTime, long timeOut){
        this.socket = socket;
        this.sleepTime = sleepTime;
        this.timeOut = timeOut;
        this.isRun = true;
        // Both timestamps start equal, so CheckTimeOut stays false until the first ping is sent.
        // Because they are static, this also resets values an earlier instance left behind.
        lastPingSendTime = lastPingRespTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void run() {
        super.run();

        byte[] buf = new byte[1];
        buf[0] = 0;

        while (isRun){

            boolean isTimeOut = CheckTimeOut();
            if (isTimeOut){
                isRun = false;
                break;
            }

            Ping(buf);

            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached after every loop exit, so onClose is reported once per run whatever stopped it.
        if (onPingCallback != null){
            onPingCallback.onClose();
        }
    }

    /**
     * Static and written from both this thread and ReceiverThread, so all instances share one pair
     * of timestamps.
     */
    public static long lastPingSendTime = 0;
    public static long lastPingRespTime = 0;
    /**
     * Ping超时检查
     * @return
     */
    private boolean CheckTimeOut(){

        // True only when the latest ping is unanswered, timeOut is positive and the last reply is
        // older than timeOut. For example, with timeOut 10000, last reply at 5000, a send at 14000
        // and now 15001, the gap is 10001 > 10000, so it returns true.
        return lastPingSendTime > lastPingRespTime
                && timeOut > 0
                && SystemClock.elapsedRealtime() - lastPingRespTime > timeOut;
    }

    private void Ping(byte[] buf){
        try {
            if (!socket.isClosed()){

                lastPingSendTime = SystemClock.elapsedRealtime();
                OutputStream outputStream = socket.getOutputStream();
                synchronized (outputStream){
                    outputStream.write(buf);
                }

                if (onPingCallback != null){
                    onPingCallback.onPingCallback(true);
                }
            }else {
                isRun = false;
            }
        }catch (Exception e){
            // Any write error stops the loop and reports a failed ping before onClose follows.
            isRun = false;

            if (onPingCallback != null){
                onPingCallback.onPingCallback(false);
            }
            e.printStackTrace();
        }
    }

    public void onDestroy(){

        isRun = false;
    }

    onPingCallback onPingCallback;
    public void setOnPingCallback(onPingCallback onPingCallback) {
        this.onPingCallback = onPingCallback;
    }

    public interface onPingCallback{

        void onPingCallback(boolean isSuccess);

        void onClose();
    }
}
