/*
 * Runs a client handshake and request channel over a TCP socket. StartConnection starts a
 * connection thread; once it hands back a socket, heartbeat and receiver threads are started and a
 * flag-80 registration frame is sent. Send results return through threadCallback, which chains 80
 * to 60. The server's flag-61 reply yields an RSA-decrypted key plus session values b and t, which
 * are echoed in a flag-62 frame whose successful send fires onReady. PostHttpData then wraps
 * requests as flag-102 frames and flag-103 frames are unpacked for onResponse, while isClose lets
 * onClose fire at most once per instance.
 */
package com.alvirel.common.xtuan;

import android.util.Log;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SocketProtocol implements SocketProtocolInterface {

    /**
     * @TODO Socket连接
     */
    Socket socketChannel;

    /**
     * @TODO 发送心跳线程
     */
    PingThread pingThread;

    /**
     * @TODO 接收数据线程
     */
    ReceiverThread receiverThread;

    /**
     * @TODO 连接后，创建的密钥
     */
    String secureKey;

    /**
     * @TODO 建立连接线程
     */
    SocketConnectionThread socketConnectionThread;

    /**
     * @TODO 注册的回调
     */
    SharkConnectionCallback callback;

    /**
     * @TODO 注册的数据
     */
    Map<String, String> data;

    /**
     * @TODO socket 连接后注册数据
     */
    String sessionT = "", sessionB = "";

    /**
     * @TODO 首次连接或关闭
     */
    AtomicBoolean isClose = new AtomicBoolean(false);

    /**
     * Heartbeat interval and timeout in milliseconds (60 000 and 10 000 by default);
     * StartConnection overwrites both before PingThread is built from them.
     */
    long sleepTime = 60 * 1000;
    long timeOut = 10 * 1000;

    /**
     * @TODO 关闭
     */
    private void CallClose(int type) {
        // Only the first caller flips isClose, so whichever close path comes first (1
        // disconnection, 2 heartbeat, 3 receiver, 4 onDestroy) is reported and later ones only
        // log; nothing resets the flag.
        if (isClose.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onClose(type);
            }
        } else {
            Log.e("Finals", "链接已经关闭了");
        }
    }

    /**
     * @param sleepTime
     * @param timeOut
     * @param data
     * @param callback
     * @TODO 开始建立连接
     */
    @Override
    public void StartConnection(String host, int port, long sleepTime, long timeOut, Map<String, String> data, SharkConnectionCallback callback) {
        // Stored before the thread starts because PrepareConnection and the send methods read
        // these fields later from the connection callback.
        this.data = data;
        this.sleepTime = sleepTime;
        this.timeOut = timeOut;
        this.callback = callback;
        // A previous connection thread is stopped first so two threads never report into the same
        // socket and thread fields.
        if (socketConnectionThread != null)
            socketConnectionThread.onDestroy();

        socketConnectionThread = new SocketConnectionThread(host, port);
        SocketConnectionThread.SocketProtocolCallback socketProtocolCallback = new SocketConnectionThread.SocketProtocolCallback() {
            @Override
            public void onConnection(Socket socketChannel) {
                // Assigned before PrepareConnection and Send80Data because both hand socketChannel
                // to the new threads.
                SocketProtocol.this.socketChannel = socketChannel;
                PrepareConnection();
                //首次注册
                Send80Data();
            }

            @Override
            public void onDisConnection() {
                CallClose(1);
            }
        };
        socketConnectionThread.setSocketProtocolCallback(socketProtocolCallback);
        socketConnectionThread.start();
    }

    /**
     * @TODO socket已经连接成功
     */
    private void PrepareConnection() {
        //打开心跳包
        pingThread = new PingThread(socketChannel, sleepTime, timeOut);
        // Heartbeat results are only logged; a close seen by the heartbeat reports type 2.
        pingThread.setOnPingCallback(new PingThread.onPingCallback() {
            @Override
            public void onPingCallback(boolean isSuccess) {
                Log.d("Finals", "发送心跳数据完毕" + isSuccess);
            }

            @Override
            public void onClose() {
                CallClose(2);
            }
        });
        pingThread.start();

        //打开接收服务
        receiverThread = new ReceiverThread(socketChannel);
        receiverThread.setOnReceiveData(onReceiveData);
        receiverThread.start();
    }

    /**
     * @TODO 启动请求
     */
    public void Send80Data() {
        // The info1 value is sent as raw UTF-8; if the lookup or encoding throws, the catch leaves
        // keyByte empty and an empty frame is still sent.
        String keystring = data.get("info1");
        byte[] keyByte = new byte[0];
        try {
            keyByte = keystring.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Completion of this flag-80 send is what triggers Send60Data in threadCallback.
        SocketHead head = new SocketHead(80, keyByte, null);
        ProductThread productThread = new ProductThread(socketChannel);
        productThread.PostData(head, threadCallback);
    }

    /**
     * @TODO 发送秘钥
     */
    public void Send60Data() {
        // Builds {p: public key, s: 0, d: parsed info2}; if info2 is not JSON text the catch
        // leaves only p and s, and the frame is sent anyway.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", data.get("PUBLIC_KEY"));
            jsonObject.put("s", 0);
            jsonObject.put("d", new JSONObject(data.get("info2")));
        } catch (Exception e) {
            e.printStackTrace();

        }
        String keystring = jsonObject.toString();
        byte[] keyByte = new byte[0];
        try {
            keyByte = keystring.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SocketHead head = new SocketHead(60, keyByte, null);
        ProductThread productThread = new ProductThread(socketChannel);
        productThread.PostData(head, threadCallback);
    }

    /**
     * Handshake order is 80 sent, then 60 sent, then the server's 61 arrives and 62 is sent; flag
     * 60 is only logged and 102 reports a request's send result.
     */
    ProductThread.onCallback threadCallback = new ProductThread.onCallback() {
        @Override
        public void onCallback(boolean isSuccess, SocketHead socketHead) {
            if (socketHead.flag == 60) {
                Log.e("Finals", "发送数据完毕" + socketHead.flag + " " + isSuccess);
            } else if (socketHead.flag == 80) {
                Log.e("Finals", "发送数据完毕" + socketHead.flag + " " + isSuccess);
                Send60Data();
            } else if (socketHead.flag == 62) {
                // onReady fires only when the 62 frame went out successfully, so a failed send
                // leaves the client waiting.
                if (callback != null && isSuccess) {
                    callback.onReady();
                }
            } else if (socketHead.flag == 102) {
                Log.e("Finals", "发送数据完毕" + socketHead.flag + " " + isSuccess);
                if (callback != null) {
                    callback.onRequest(isSuccess);
                }
            }
        }
    };

    /**
     * @TODO 接收数据回调
     */
    ReceiverThread.onReceiveData onReceiveData = new ReceiverThread.onReceiveData() {
        @Override
        public void onReceiveData(SocketHead socketHead) {
            ProcessSocketHead(socketHead);
        }

        @Override
        public void onError(int status, String message) {
            if (callback != null) {
                try {
                    // Exceptions thrown by the client's handler are caught here so they do not
                    // propagate back into the receiver's call.
                    callback.onError(status, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClose() {
            CallClose(3);
        }
    };

    /**
     * @TODO 真正的分发根据socket 高前缀区分
     */
    private void ProcessSocketHead(SocketHead socketHead) {
        // Incoming frames are routed by flag: 61 finishes the handshake, 70 is logged as UTF-8
        // text, 103 is a response, and any other flag is ignored.
        switch (socketHead.flag) {
            case 61:
                //注册完毕
                SocketHead head = Parse61Data(socketHead);
                // A null head means parsing failed; this is reported as error status 2 and no 62
                // frame is sent.
                if (head == null) {
                    onReceiveData.onError(2, "数据格式不正确");
                    break;
                }
                ProductThread thread = new ProductThread(socketChannel);
                thread.PostData(head, threadCallback);
                break;
            case 70:
                String message = "";
                try {
                    message = new String(socketHead.header, "UTF-8");
                    Log.e("Finals", message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                //返回数据
                Parse103Data(socketHead);
                break;
            default:
                break;
        }
    }

    /**
     * @param socketHead
     * @TODO 解析并修割重建数据，此时已经 生成密钥用于接口数据的分发
     */
    private SocketHead Parse61Data(SocketHead socketHead) {
        // Expects JSON {a: Base64 RSA ciphertext of the key, b, t}; the key is decrypted with
        // PRIVATE_KEY and b and t are kept for every later payload. Fields set before an exception
        // stay set even though null is returned.
        SocketHead head = null;
        try {
            String jsonString = new String(socketHead.header, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            String cypher = jsonObject.optString("a");
            this.secureKey = XTuanEncryUtils.decryptRSA(cypher, data.get("PRIVATE_KEY"));
            this.sessionB = jsonObject.optString("b");
            this.sessionT = jsonObject.optString("t");

            JSONObject response = new JSONObject();
            response.put("b", sessionB);
            response.put("t", sessionT);
            response.put("s", 0);
            String data = response.toString();
            head = new SocketHead(62, data.getBytes("UTF-8"), null);
            // The receiver gets the key only after the 62 frame was built without error.
            receiverThread.setSecurtKey(secureKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    private void Parse103Data(SocketHead socketHead) {
        // Short keys are mapped: c to statusCode, s to statusCode1, h to headers, and i to both id
        // and idstring. For example i "42" gives id 42 and idstring "42", while i "abc" gives id 0
        // (the optInt default) and idstring "abc".
        JSONObject jsonObject = new JSONObject();
        boolean isSuccess = true;
        try {

            String payload = new String(socketHead.header, "UTF-8");
            JSONObject reply = new JSONObject(payload);
            jsonObject.put("statusCode", reply.optInt("c"));
            jsonObject.put("statusCode1", reply.optInt("s"));
            jsonObject.put("id", reply.optInt("i"));
            jsonObject.put("idstring", reply.optString("i"));
            JSONObject headers = reply.optJSONObject("h");
            String contentType = headers.optString("Content-Type");
            // The test is case-insensitive: "Text/HTML" keeps the body as a string, while
            // "image/png" is Base64-encoded with DEFAULT flags, which inserts line breaks.
            boolean shouldString = contentType.toLowerCase().contains("application/json") || contentType.toLowerCase().contains("text/");
            jsonObject.put("headers", headers);
            if (shouldString) {
                jsonObject.put("body", new String(socketHead.body, "UTF-8"));
            } else {
                jsonObject.put("body", new String(XTuanEncryUtils.Base64Encode(socketHead.body), "UTF-8"));
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        // onResponse is called even on failure, with isSuccess false and only the fields filled
        // before the exception.
        if (callback != null) {
            callback.onResponse(isSuccess, jsonObject);
        }
    }

    /**
     * @param type
     * @TODO 发送HTTP请求
     */
    @Override
    public void PostHttpData(String of, String url, String type, String header, String dataBody) {
        try {

            // A flag-102 frame carries the session payload {b, t, i}, the header JSON {u, h, i,
            // m}, and the body Base64-decoded from dataBody; secureKey is whatever the 61 reply
            // set, null before then.
            String payload = getPayload(of);
            byte[] payloadBytes = payload.getBytes("UTF-8");

            String headers = getHeader(type, url, of, header);
            byte[] headerBytes = headers.getBytes("UTF-8");

            byte[] bodyBytes = XTuanEncryUtils.Base64Decode(dataBody.getBytes("UTF-8"));
            SocketHead socketHead = new SocketHead(102, 1, payloadBytes, headerBytes, bodyBytes, secureKey);
            // The request id of is set on the frame and also sent inside the payload and header
            // JSON.
            socketHead.setId(of);

            ProductThread productThread = new ProductThread(socketChannel);
            productThread.PostData(socketHead, threadCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @TODO 获取 payload
     */
    private String getPayload(String of) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("b", sessionB);
            jsonObject.put("t", sessionT);
            jsonObject.put("i", of);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String getHeader(String type, String url, String of, String header) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u", url);
            // header must be JSON object text; if it is not, the catch leaves only u and the frame
            // goes out without i or m.
            jsonObject.put("h", new JSONObject(header));
            jsonObject.put("i", of);
            jsonObject.put("m", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onDestroy() {
        // Reports close type 4 first (unless another close already fired), then stops and clears
        // each thread so a later StartConnection starts fresh.
        CallClose(4);
        if (pingThread != null) {
            pingThread.onDestroy();
            pingThread = null;
        }
        if (receiverThread != null) {
            receiverThread.onDestroy();
            receiverThread = null;
        }
        if (socketConnectionThread != null) {
            socketConnectionThread.onDestroy();
            socketConnectionThread = null;
        }
    }
}
