/*
 * Writes one encoded SocketHead frame to a socket on its own thread and reports the result.
 * PostData stores the message and callback and starts the thread, so each instance sends a single
 * message; a second PostData call makes start throw. run encodes via getByte, writes and flushes
 * while holding the output stream's lock, then passes success and the original message to
 * onCallback.
 */
package com.alvirel.common.xtuan;

import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;

/**
 * 发送消息线程
 */
public class ProductThread extends Thread{

    Socket socket;
    SocketHead socketHead;
    public ProductThread(Socket socket){
        this.socket = socket;
    }

    /**
     * 发送数据
     * @param socketHead
     */
    public void PostData(SocketHead socketHead, onCallback onCallback){

        this.socketHead = socketHead;
        this.onCallback = onCallback;
        start();
    }

    onCallback onCallback;
    public void run() {
        super.run();

        boolean isSuccess = writeData(socketHead);

        if (onCallback != null)
            onCallback.onCallback(isSuccess, socketHead);
    }

    /**
     * 发送消息
     * @param socketHead
     * @return
     */
    private boolean writeData(SocketHead socketHead){
        boolean isSuccess = false;

        try {
            if (!socket.isClosed()){
                byte[] writeBytes = socketHead.getByte();
                if (writeBytes != null && writeBytes.length > 0){

                    OutputStream outputStream = socket.getOutputStream();
                    synchronized (outputStream){
                        outputStream.write(writeBytes);
                        outputStream.flush();
                    }
                }
                // Success only means the socket was open and nothing threw; a null or empty
                // encoding writes nothing yet still returns true.
                isSuccess = true;
            }else {
                Log.e("Finals", "链接关闭");
            }
        }catch (Exception e){
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;
    }

    public interface onCallback{

        void onCallback(boolean isSuccess, SocketHead socketHead);
    }
}
