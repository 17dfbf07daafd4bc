/*
 * Callback for one connection's events: close with a type, ready, request outcome, errors with a
 * status, and JSON responses.
 */
package com.alvirel.common.xtuan;

import org.json.JSONObject;

/**
 * 连接状态与数据的回调，由调用方传入
 */
public interface SharkConnectionCallback {
    void onClose(int type);

    void onReady();

    void onRequest(boolean isSuccess);

    void onError(int status, String message);

    void onResponse(boolean isSuccess, JSONObject jsonObject);
}
