/*
 * Wraps a RequestBody so its bytes pass through a counting sink and are reported to an optional
 * listener. The listener runs on whichever thread writes the body.
 */
package com.alvirel.netlib;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传进度：包装请求体，每写出一段就报告已写字节、总长与是否写完
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength is -1 when unknown, and then done is never reported as true.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            // The count lives in a wrapper made for each writeTo call, so writing the body again
            // starts from 0.
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    listener.onRequestProgress(written, total, written == total);
                }
            }
        };
        // The buffer groups small writes, so progress arrives in chunks. flush pushes the last
        // chunk, and its report, through before writeTo returns.
        BufferedSink buffered = Okio.buffer(counting);
        requestBody.writeTo(buffered);
        buffered.flush();
    }

    public interface ProgressRequestListener {
        void onRequestProgress(long bytesWritten, long contentLength, boolean done);
    }
}
