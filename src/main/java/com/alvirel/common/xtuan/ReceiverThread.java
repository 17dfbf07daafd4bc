/*
 * Reads the socket's byte stream on its own thread, separating heartbeat replies from data frames
 * and handing decoded messages to a listener. Each loop step reads one byte. A zero marks a
 * heartbeat and updates PingThread's shared reply time. 0xFF, read as -1, starts a frame whose ten
 * remaining header bytes and then its data are read through readSizeData and decoded by
 * SocketHead. Any other byte is reported as unknown. End of stream or a socket error ends the
 * thread with onClose, and other failures end it with error 5.
 */
package com.alvirel.common.xtuan;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

public class ReceiverThread extends Thread {
    /**
     * Passed to SocketHead for decrypting secure frames; set it before start so the first frame
     * sees it.
     */
    String securtKey;

    Socket socket;
    boolean isRun;
    public ReceiverThread(Socket socket){
        this.socket = socket;
        this.isRun = true;
    }

    public void setSecurtKey(String securtKey) {
        this.securtKey = securtKey;
    }

    @Override
    public void run() {
        super.run();

        ReadData();
    }

    private void ReadData(){

        byte[] buf = new byte[1024 * 4];
        try{

            InputStream iStream = socket.getInputStream();
            // These ten bytes fill buf[1..10] after the leading 0xFF, so ParseSocketHead sees the
            // whole eleven-byte header starting at buf[0].
            int socketHeadLenght = 10;
            while (iStream.read(buf, 0, 1) != -1){
                /**
                 * 心跳
                 */
                if (buf[0] == 0){

                    PingThread.lastPingRespTime = SystemClock.elapsedRealtime();
                    Log.i("Finals", "心跳");
                }else if (buf[0] == -1){//数据
                    Log.i("Finals", "数据");

                    byte[] dataBlock = readSizeData(buf, 1, iStream, socketHeadLenght);
                    /**
                     * 解析数据
                     */
                    SocketHead socketHead = SocketHead.ParseSocketHead(dataBlock, securtKey);
                    if (socketHead != null){

                        int dataLenght = socketHead.getTotalLength();
                        // totalLength counts the bytes after the header. A value of zero or less,
                        // or of 5242880 or more, closes the socket and reports error 3.
                        if (dataLenght > 0 && dataLenght < 5242880){
                            // Reuses buf from offset 0 and overwrites the header bytes already
                            // parsed; data longer than buf comes back as a new array.
                            dataBlock = readSizeData(buf, 0, iStream, dataLenght);
                            socketHead.setData(dataBlock);

                            if (onReceiveData != null && isRun)
                                onReceiveData.onReceiveData(socketHead);

                        }else {
                            // 数据异常
                            socket.close();

                            if (onReceiveData != null && isRun){
                                onReceiveData.onError(3, "数据长度不正确");
                            }
                        }
                    }else {
                        if (onReceiveData != null && isRun){
                            onReceiveData.onError(2, "数据格式不正确");
                        }
                    }
                }else {

                    if (onReceiveData != null && isRun){
                        onReceiveData.onError(1, "未知数据");
                    }
                }
            }
            // 对方关闭了连接
            throw new SocketException("连接已断开");
        }catch (Exception e){

            // End of stream is thrown above as a SocketException so that it shares this path.
            // isRun is cleared before onClose, so a close is reported at most once.
            if (e instanceof SocketException){
                if (onReceiveData != null && isRun){
                    isRun = false;
                    onReceiveData.onClose();
                }
            }else {
                /**
                 * 弹出未知异常
                 */
                if (onReceiveData != null && isRun){
                    onReceiveData.onError(5, "未知异常");
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * 读取一个数据块
     * @param buf
     * @param iStream
     * @param neededLen
     * @return
     * @throws IOException
     */
    private byte[] readSizeData(byte[] buf, int stOff, InputStream iStream, int neededLen) throws IOException{

        // Data that fits is read in place and buf itself is returned, so the caller must use it
        // before the next read. If the socket closes midway, the partly filled buf is returned.
        if (neededLen <= buf.length){

            int totalLen = 0;
            do {
                if (socket.isClosed()){
                    return buf;
                }

                // A read may return fewer bytes than asked, so the loop repeats until neededLen
                // bytes have arrived; -1 means the peer closed.
                int readLen = socket.isClosed()?0:iStream.read(buf, stOff + totalLen, neededLen - totalLen);
                if (readLen < 0)
                    throw new SocketException("连接已断开");
                totalLen += readLen;
            } while (totalLen < neededLen);

            return  buf;
        }else {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int readTotalLen = 0;
            do {

                if (socket.isClosed()){
                    break;
                }

                // Reads at most one buffer at a time and appends each chunk. For example,
                // neededLen 10000 with a 4096-byte buf and stOff 0 takes at least three reads:
                // 4096, 4096 and 1808. A closed socket breaks the loop, so the result can be
                // shorter than neededLen.
                int readLen = iStream.read(buf, stOff, Math.min(buf.length - stOff, neededLen - readTotalLen));
                if (readLen < 0)
                    throw new SocketException("连接已断开");

                // 只写入实际读到的字节
                if (readLen > 0)
                    outputStream.write(buf, 0, readLen);

                readTotalLen += readLen;
            }while (readTotalLen < neededLen);

            outputStream.close();

            buf = outputStream.toByteArray();
        }

        return buf;
    }

    /**
     * Only stops further listener calls; the blocking read goes on until the socket is closed
     * elsewhere.
     */
    public void onDestroy(){
        isRun = false;
    }

    onReceiveData onReceiveData;
    public void setOnReceiveData(onReceiveData onReceiveData) {
        this.onReceiveData = onReceiveData;
    }

    public interface onReceiveData{

        void onReceiveData(SocketHead socketHead);

        void onError(int errorCode, String msg);

        void onClose();
    }
}
