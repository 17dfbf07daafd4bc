/*
 * Contract paired with SharkConnectionCallback: StartConnection takes host, port, timings, data
 * and the callback, PostHttpData sends a request, and onDestroy ends the connection.
 */
package com.alvirel.common.xtuan;

import java.util.Map;

/**
 * Socket 协议：建立连接、发送 HTTP 请求、关闭
 */
public interface SocketProtocolInterface {
    void StartConnection(String host, int port, long sleepTime, long timeOut, Map<String, String> data, SharkConnectionCallback callback);

    void PostHttpData(String of, String url, String type, String header, String dataBody);

    void onDestroy();
}
