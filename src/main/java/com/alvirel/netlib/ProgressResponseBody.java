/*
 * Wraps a ResponseBody so every read through its source is counted and reported, with a done flag,
 * to an optional listener on the reading thread.
 */
package com.alvirel.netlib;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度：包装响应体，每读入一段就报告已读字节、总长与是否读完
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressResponseListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached so every read shares one counter and one buffer over the
        // underlying source; a fresh wrapper per call would split both.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read returns -1, which adds nothing to the count but is
                    // reported with done true. contentLength is -1 when the length is unknown.
                    totalRead += read != -1 ? read : 0;
                    if (listener != null) {
                        listener.onResponseProgress(totalRead, responseBody.contentLength(), read == -1);
                    }
                    return read;
                }
            });
        }
        return bufferedSource;
    }

    public interface ProgressResponseListener {
        void onResponseProgress(long bytesRead, long contentLength, boolean done);
    }
}
