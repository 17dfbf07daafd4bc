/*
 * Asks the Android media scanner to index a single file as a JPEG image and reports completion
 * through an optional callback. StartScan records the path and connects. The connection client
 * then scans when connected, and on completion disconnects before calling back. The path field is
 * shared between StartScan and the connect callback, so the path from the latest StartScan is the
 * one scanned. After a scan finishes conn is nulled, and the next StartScan rebuilds it.
 */
package com.alvirel.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class MediaScannerClient {
    Context context;
    MediaScannerConnection.MediaScannerConnectionClient client;
    MediaScannerConnection conn;
    /**
     * Read by ScanImage when the connection comes up, so it must be set before connect() is
     * called.
     */
    String path = null;
    onMediaScannerCallback mediaScannerCallback;

        /**
         * Construct and initialize MediaScannerConnectionClient
         */
        public MediaScannerClient(Context context) {
            this.context = context;
            //连接对象，连接后，即可在媒体库扫描制定文件
            this.client = new MediaScannerConnection.MediaScannerConnectionClient() {
                //当连接上媒体库就会回调这个方法，我们在这个方法里调用Scan方法扫描指定文件
                @Override
                public void onMediaScannerConnected() {
                    // Runs once the connection is up and scans whatever path StartScan stored
                    // last.
                    ScanImage();
                }

                //当扫描制定文件结束后回调这个方法，在这里断开连接
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Disconnects and nulls conn before the callback, so a StartScan made from
                    // inside the callback creates a fresh connection.
                    onDestroy();
                    if (mediaScannerCallback != null)
                        mediaScannerCallback.onMediaScannerCompleted(path, uri);
                }
            };
            this.conn = new MediaScannerConnection(this.context, this.client);
        }

        /**
         * Start scan media
         */
        public void StartScan(String path) {
            // Stored before the empty check, so an empty path also stops a pending connection from
            // scanning an older path.
            this.path = path;
            if (TextUtils.isEmpty(path))
                return;
            File file = new File(path);
            if (file.exists()) {
                // 连接，上次扫描结束时已释放则重新创建
                if (conn == null)
                    conn = new MediaScannerConnection(this.context, this.client);
                // If a connection is already up, it scans at once instead of waiting for another
                // onMediaScannerConnected.
                if (!conn.isConnected()) {
                    try {
                        conn.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    ScanImage();
            } else if (mediaScannerCallback != null)
                mediaScannerCallback.onMediaScannerCompleted("", null);
        }

        /**
         * 图片扫描
         */
        private void ScanImage() {
            // The MIME type is fixed to "image/jpeg" whatever the file is.
            if (conn != null && !TextUtils.isEmpty(path)) {
                try {
                    //扫描某个单独的文件
                    conn.scanFile(path, "image/jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 设置扫描结束的回调
         */
        public void setMediaScannerCallback(onMediaScannerCallback mediaScannerCallback) {
            this.mediaScannerCallback = mediaScannerCallback;
        }

        /**
         * 释放资源
         */
        public void onDestroy() {
            // conn is nulled only when it was connected; a connection that never connected is kept
            // and reused by StartScan.
            if (conn != null && conn.isConnected()) {
                try {
                    //断开连接
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn = null;
            }
        }

    //扫描完毕后的回调
    public interface onMediaScannerCallback {

        void onMediaScannerCompleted(String path, Uri uri);
    }
}
