/*
 * Opens a TCP connection to the given host and port on its own thread and reports the outcome
 * through SocketProtocolCallback. run creates the socket and connects with a thirty-second
 * timeout. On success, Callback(1) hands the connected socket to onConnection; on any failure,
 * Callback(2) calls onDisConnection. onDestroy closes and drops the socket, and the callback must
 * be set before start to hear the result.
 */
package com.alvirel.common.xtuan;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket链接
 */
public class SocketConnectionThread extends Thread{

    Socket socketChannel;

    String ip;
    int port;
    boolean isRun;
    public SocketConnectionThread(String ip, int port){
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        super.run();

        try {

            isRun = true;

            socketChannel = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, port);
            // Blocks up to 30 * 1000 ms; a timeout or refusal throws into the catch below.
            socketChannel.connect(socketAddress, 30 * 1000);

            Callback(1);
        }catch (Exception e){
            Callback(2);
            e.printStackTrace();
        }
    }

    private void Callback(int type){

        if (type == 1){

            if (socketProtocolCallback != null){
                socketProtocolCallback.onConnection(socketChannel);
            }
        }else if (type == 2){

            // isRun is set at the top of run and cleared here, so onDisConnection is not repeated
            // for the same run.
            if (isRun){
                isRun = false;
                if (socketProtocolCallback != null){
                    socketProtocolCallback.onDisConnection();
                }
            }
        }
    }

    public void onDestroy(){
        if(socketChannel != null) {
            try {
                socketChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            socketChannel = null;
        }
    }

    SocketProtocolCallback socketProtocolCallback;
    public void setSocketProtocolCallback(SocketProtocolCallback socketProtocolCallback) {
        this.socketProtocolCallback = socketProtocolCallback;
    }

    public interface SocketProtocolCallback {
        void onConnection(Socket socket);

        void onDisConnection();
    }
}
