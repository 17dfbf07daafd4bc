/*
 * Tests the HTTP layer end to end against a MockWebServer, going through a NetConnectionThread
 * subclass as application code would. Each request runs in the background and reports through its
 * own callback methods, which the test waits for by idling Robolectric's main looper until an
 * outcome is set. The tests cover request encoding, how server answers and failures turn into
 * success or failure messages, multipart upload and download progress, resumable downloads into a
 * cache file, the progress dialog and cancelling, synchronous calls with a minimum wait and
 * cookies, and the custom DNS resolver.
 */
package com.alvirel.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alvirel.common.dialog.BaseProgressDialog;
import com.alvirel.netlib.BaseNetConnection.NameValue;
import com.alvirel.netlib.BaseNetConnection.ResponseCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    MockWebServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A request as the app makes one: a subclass whose Init creates the connection. */
    static class Request extends NetConnectionThread implements NetConnectionThread.FRequestCallBack {
        String outcome;
        ResponseCode result;
        boolean onMainThread, parsed, failParse;
        final List<Integer> upload = new ArrayList<>(), download = new ArrayList<>();

        Request(Context context, boolean showProgress, boolean cancelable) {
            // The client from BaseNetConnection.getInstance is passed to the superclass, which
            // hands it to Init; the null argument is passed through unchanged.
            super(context, showProgress, cancelable, "请稍候", null, BaseNetConnection.getInstance(context, false, "1000"));
            // Without this assignment the success, failure and cancel callbacks below would not be
            // called on this object.
            mCallback = this;
        }

        @Override
        protected void Init(Context context, OkHttpClient client) {
            // Builds the connection from the client the superclass supplies, so every request in
            // these tests uses the same client setup as the DNS test checks.
            mBaseNetConnection = new BaseNetConnection(context, client);
        }

        /**
         * Exposes the nine-argument PostData, whose last two arguments stay null here.
         */
        void send(String url, int type, List<BaseNetConnection.NameValue> params, List<BaseNetConnection.NameValue> heads, int parseType, List<File> files, String cacheFile) {
            PostData(url, type, params, heads, parseType, files, cacheFile, null, null);
        }

        @Override
        protected ResponseCode ParseData(ResponseCode code) throws Exception {
            // Records that parsing ran, so tests can check it is skipped for answers judged as
            // failures.
            parsed = true;
            // failParse makes parsing throw, to check how a parse error is turned into a failure.
            if (failParse) throw new Exception("bad");
            return code;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            (values[1] == 0 ? upload : download).add(values[0]);
        }

        public void onSuccess(Object task, ResponseCode code) { done("success", code); }

        public void onFailure(Object task, ResponseCode code) { done("failure", code); }

        public void onCanceled(Object task) { done("canceled", null); }

        void done(String outcome, ResponseCode code) {
            this.outcome = outcome;
            this.result = code;
            // Records whether the callback ran on the main thread, which the first test requires.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        Request await() throws InterruptedException {
            // Waits up to 250 rounds of 20 ms, about five seconds; callbacks are posted to the
            // main looper, which Robolectric runs only when it is idled here, so without that step
            // outcome would stay null.
            for (int i = 0; i < 250 && outcome == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * Shortcut for a type 0 request with no parameters, returning the finished request.
     */
    Request get(String body) throws InterruptedException {
        server.enqueue(new MockResponse().setBody(body));
        Request request = new Request(activity, false, false);
        request.PostData(server.url("/api").toString(), 0, new ArrayList<>());
        return request.await();
    }

    @Test
    public void requestSendsParamsAndHeadersAndJudgesTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"ok\",\"data\":7}"));
        Request request = new Request(activity, false, false);
        // Type 0 sends parameters as a query string; the space in "a b" is percent-encoded as %20.
        request.send(server.url("/api").toString(), 0, Arrays.asList(new NameValue("q", "a b")),
                Arrays.asList(new NameValue("X-Token", "t1")), 0, null, null);
        request.await();
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("/api?q=a%20b", recorded.getPath());
        assertEquals("t1", recorded.getHeader("X-Token"));
        assertEquals("success", request.outcome);
        assertTrue(request.onMainThread);
        assertTrue(request.parsed);
        // The parsed answer must still expose the server's JSON, so the 7 under "data" is read
        // back.
        assertEquals(7, request.result.getJsonObject().getInt("data"));

        server.enqueue(new MockResponse().setBody("{\"code\":-3,\"message\":\"请重新登录\"}"));
        request = new Request(activity, false, false);
        // Type 1 sends a form body, and the non-ASCII value arrives as its percent-encoded UTF-8
        // bytes.
        request.PostData(server.url("/form").toString(), 1, Arrays.asList(new NameValue("name", "张三")));
        request.await();
        recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("name=%E5%BC%A0%E4%B8%89", recorded.getBody().readUtf8());
        assertEquals("failure", request.outcome);
        assertEquals("请重新登录", request.result.getMessage());
        // A code of -3 is judged a failure carrying the server's message, and ParseData is never
        // called for it.
        assertFalse(request.parsed);

        // A body that is not JSON gives a fixed format-error message instead of the server text.
        assertEquals("数据格式错误", get("<html>").result.getMessage());

        server.enqueue(new MockResponse().setResponseCode(500));
        request = new Request(activity, false, false);
        // With setNeedHttpError the status 500 is put into the failure message; without it the
        // next request gets a generic failure message.
        request.setNeedHttpError(true);
        request.PostData(server.url("/api").toString(), 0, null);
        assertEquals("服务器错误：500", request.await().result.getMessage());

        server.enqueue(new MockResponse().setResponseCode(500));
        request = new Request(activity, false, false);
        request.PostData(server.url("/api").toString(), 0, null);
        assertEquals("网络请求失败", request.await().result.getMessage());

        request = new Request(activity, false, false);
        // Nothing listens on port 1, so the connection fails and is reported with the network
        // error message.
        request.PostData("http://127.0.0.1:1/none", 0, null);
        assertEquals("网络连接失败，请检查网络", request.await().result.getMessage());
        assertEquals("failure", request.outcome);

        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        request = new Request(activity, false, false);
        request.failParse = true;
        request.PostData(server.url("/api").toString(), 0, null);
        // An exception from ParseData turns an answer with code 1 into a failure with a
        // parse-error message.
        assertEquals("解析数据出错", request.await().result.getMessage());
        assertEquals("failure", request.outcome);
    }

    @Test
    public void uploadSendsMultipartWithProgress() throws Exception {
        File file = new File(activity.getFilesDir(), "photo.jpg");
        // 100 KB is enough for the upload to report several progress steps before 100.
        Files.write(file.toPath(), new byte[100 * 1024]);
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        Request request = new Request(activity, false, false);
        // Giving a file list with type 1 sends a multipart form holding both the field and the
        // file.
        request.send(server.url("/upload").toString(), 1, Arrays.asList(new NameValue("uid", "9")), null, 0,
                Collections.singletonList(file), null);
        assertEquals("success", request.await().outcome);
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"uid\""));
        assertTrue(body.contains("filename=\"photo.jpg\""));
        // The last upload step must be exactly 100, so progress ends at completion.
        assertEquals(Integer.valueOf(100), request.upload.get(request.upload.size() - 1));
        assertTrue(request.upload.size() > 2);
    }

    @Test
    public void downloadWritesCacheFileAndResumesWithRange() throws Exception {
        File cache = new File(activity.getCacheDir(), "big.bin");
        byte[] content = new byte[200 * 1024];
        Arrays.fill(content, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        Request request = new Request(activity, false, false);
        // Parse type 2 with a cache path writes the body into that file instead of parsing it.
        request.send(server.url("/big.bin").toString(), 0, null, null, 2, null, cache.getPath());
        assertEquals("success", request.await().outcome);
        // 200 * 1024 = 204800 bytes must all reach the file.
        assertEquals(content.length, cache.length());
        assertEquals(Integer.valueOf(100), request.download.get(request.download.size() - 1));

        server.takeRequest();
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[]{1, 2, 3})));
        request = new Request(activity, false, false);
        request.setNeedSeek(true);
        // Seeking from the current file length asks the server only for the rest, here the header
        // "bytes=204800-".
        request.setSeekSize(content.length);
        request.send(server.url("/big.bin").toString(), 0, null, null, 2, null, cache.getPath());
        assertEquals("success", request.await().outcome);
        assertEquals("bytes=" + content.length + "-", server.takeRequest().getHeader("Range"));
        // The three bytes of the 206 reply are appended, so the file grows from 204800 to 204803
        // bytes.
        assertEquals(content.length + 3, cache.length());
        assertEquals(Integer.valueOf(100), request.download.get(request.download.size() - 1));
    }

    @Test
    public void progressDialogShowsWhileRunningAndCancelStopsRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        Request request = new Request(activity, true, false);
        // The delayed body keeps the request running long enough to see the dialog, which is
        // already showing when PostData returns.
        request.PostData(server.url("/slow").toString(), 0, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseProgressDialog && dialog.isShowing());
        assertEquals("请稍候", ((TextView) dialog.findViewById(com.alvirel.commonlib.R.id.loading_text)).getText().toString());
        assertEquals("success", request.await().outcome);
        // The dialog is dismissed once the request finishes.
        assertFalse(dialog.isShowing());

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        request = new Request(activity, true, true);
        request.PostData(server.url("/hang").toString(), 0, null);
        // takeRequest blocks until the request reaches the server, so the cancel below hits a
        // request that is in flight; NO_RESPONSE keeps it waiting.
        server.takeRequest();
        // Only a request built as cancelable reacts to the dialog being cancelled, and it reports
        // onCanceled.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("canceled", request.await().outcome);
    }

    @Test
    public void synchronousRequestWaitsMinimumTimeAndKeepsCookies() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1}").addHeader("Set-Cookie", "sid=abc; Path=/"));
        Request request = new Request(activity, false, false);
        // The synchronous call must not return before 400 ms even though the server answers at
        // once.
        request.setMiniWaitTime(400);
        long start = System.nanoTime();
        ResponseCode code = request.PostDataSyn(server.url("/login").toString(), 0, null);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(400));
        assertTrue(NetConnectionThread.IsResultSuccess(code));
        // Only the name and value of the Set-Cookie header are kept; the Path attribute is
        // dropped.
        assertEquals("sid=abc", request.getCookies());

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        request = new Request(activity, false, false);
        request.PostData(server.url("/hang").toString(), 0, null);
        server.takeRequest();
        // StopThread on a pending request also reports onCanceled.
        request.StopThread();
        assertEquals("canceled", request.await().outcome);
    }

    @Test
    public void httpDnsAnswersFromCacheAfterSystemFallback() throws Exception {
        OkHttpDns dns = OkHttpDns.getInstance(activity, "1000");
        String host = "config.delivery.example";
        // The first lookup has no cached answer and falls back to the system resolver.
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup(host).get(0));
        // Waits up to 100 rounds of 20 ms for the asynchronous lookup to fill the cache.
        for (int i = 0; i < 100 && HttpDns.getService(activity, "1000").getIpByHostAsync(host) == null; i++) Thread.sleep(20);
        assertEquals("127.0.0.1", HttpDns.getService(activity, "1000").getIpByHostAsync(host));
        // The second lookup gives the same address, now from the cache.
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup(host).get(0));

        OkHttpClient client = BaseNetConnection.getInstance(activity, false, "1000");
        assertTrue(client.dns() instanceof OkHttpDns);
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // The request only reaches the mock server if the resolver maps the name to the loopback
        // address the server listens on.
        ResponseCode code = new BaseNetConnection(activity, client).PostData("http://" + host + ":" + server.getPort() + "/dns", 0, null, null, null, null, null, 0, null, null);
        assertNotNull(code.getJsonObject());
    }
}
