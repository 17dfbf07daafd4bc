/*
 * Runs blocking HTTP calls through one shared OkHttpClient and turns each outcome into a
 * ResponseCode. PostData and UploadFile build the request. execute then adds headers and an
 * optional Range header, runs the call on the calling thread, and either streams the body to a
 * file or parses it as JSON. Cookies live in one static per-host map that every instance shares
 * through the client's cookie jar. Flags set through the setters change later requests, and mCall
 * and lastUrl remember the latest request for onDestroy and getCookies.
 */
package com.alvirel.netlib;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request over the shared OkHttpClient. Type 0 is GET with the params as the query, 1 is POST
 * with the params as a form (or as a JSON body of contentType when one is given). parseType 0
 * reads the body as JSON, 2 saves it to cacheFile.
 */
public class BaseNetConnection {

    /**
     * Built once by getInstance; later calls return the same client whatever arguments they pass.
     */
    private static OkHttpClient sClient;
    /**
     * Maps a host name to that host's cookies and is guarded by synchronizing on the map itself.
     * Expired entries stay stored until replaced but are filtered out on load.
     */
    private static final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * One client for the app; a non-empty account id resolves hosts through OkHttpDns.
     */
    public static synchronized OkHttpClient getInstance(Context context, boolean debug, String httpDnsAccountId) {
        if (sClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    synchronized (cookieStore) {
                        // Response cookies replace stored ones of the same name and the rest are
                        // kept: stored a=1 and b=2 plus a response b=3 leaves a=1 and b=3.
                        List<Cookie> kept = new ArrayList<>();
                        List<Cookie> old = cookieStore.get(url.host());
                        if (old != null) {
                            for (Cookie cookie : old) {
                                if (!containsName(cookies, cookie.name())) kept.add(cookie);
                            }
                        }
                        kept.addAll(cookies);
                        cookieStore.put(url.host(), kept);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookiesFor(url);
                }
            });
            if (!TextUtils.isEmpty(httpDnsAccountId)) {
                builder.dns(OkHttpDns.getInstance(context, httpDnsAccountId));
            }
            sClient = builder.build();
        }
        return sClient;
    }

    /**
     * Matches by name only, ignoring domain and path.
     */
    private static boolean containsName(List<Cookie> cookies, String name) {
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(name)) return true;
        }
        return false;
    }

    private static List<Cookie> cookiesFor(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Matches are copied into a new list under the lock, so callers can iterate without
        // holding it.
        synchronized (cookieStore) {
            List<Cookie> cookies = cookieStore.get(url.host());
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    // Cookie.matches checks domain, path and the secure flag against the URL, and
                    // a past expiry drops the cookie.
                    if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) result.add(cookie);
                }
            }
        }
        return result;
    }

    OkHttpClient mClient;
    /**
     * The latest call, kept so onDestroy can cancel it.
     */
    Call mCall;
    /**
     * Set before the call runs, so getCookies works even when the request failed.
     */
    HttpUrl lastUrl;
    /**
     * When false, the heads list given to each request is ignored.
     */
    boolean needHead = true;
    /**
     * needSeek and seekSize together turn on resumed downloads, and needHttpError puts the HTTP
     * status into the error message.
     */
    boolean needSeek = false;
    boolean needHttpError = false;
    long seekSize = 0;

    public BaseNetConnection(Context context, OkHttpClient client) {
        this.mClient = client;
    }

    /**
     * Type 0 encodes params into the query; any other Type sends a POST body built by buildBody.
     * params may be null. The call blocks, so it must not run on Android's main thread.
     */
    public ResponseCode PostData(String url, int Type, List<NameValue> params, List<NameValue> heads, NameValue feedbackKey, String contentType, String charset, int parseType, String cacheFile, ProgressResponseBody.ProgressResponseListener responseListener) {
        try {
            Request.Builder builder = new Request.Builder();
            if (Type == 0) {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (NameValue param : params) urlBuilder.addQueryParameter(param.name, param.value);
                }
                builder.url(urlBuilder.build()).get();
            } else {
                builder.url(url).post(buildBody(params, contentType, charset));
            }
            return execute(builder, heads, feedbackKey, charset, parseType, cacheFile, responseListener);
        } catch (IllegalArgumentException e) {
            // A malformed URL makes OkHttp throw IllegalArgumentException, which is returned here
            // as an error result.
            return error("请求地址错误：" + url);
        }
    }

    /**
     * Params become plain form fields, then each file is added as a part named 'file' with
     * contentType, or application/octet-stream when that is empty. files must not be null.
     */
    public ResponseCode UploadFile(String url, List<NameValue> params, List<NameValue> heads, NameValue feedbackKey, String contentType, String charset, List<File> files, int parseType, String cacheFile, ProgressRequestBody.ProgressRequestListener requestListener, ProgressResponseBody.ProgressResponseListener responseListener) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (NameValue param : params) multipart.addFormDataPart(param.name, param.value);
        }
        MediaType fileType = MediaType.parse(TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType);
        for (File file : files) {
            multipart.addFormDataPart("file", file.getName(), RequestBody.create(fileType, file));
        }
        try {
            // The wrapper reports uploaded bytes to requestListener as OkHttp writes the body.
            Request.Builder builder = new Request.Builder().url(url).post(new ProgressRequestBody(multipart.build(), requestListener));
            return execute(builder, heads, feedbackKey, charset, parseType, cacheFile, responseListener);
        } catch (IllegalArgumentException e) {
            return error("请求地址错误：" + url);
        }
    }

    private RequestBody buildBody(List<NameValue> params, String contentType, String charset) {
        // A non-empty contentType switches to a JSON object of the params with every value as a
        // string. A repeated name keeps only its last value, whereas the form branch sends both.
        if (!TextUtils.isEmpty(contentType)) {
            JSONObject json = new JSONObject();
            try {
                if (params != null) {
                    for (NameValue param : params) json.put(param.name, param.value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, application/json with charset utf-8 gives 'application/json;
            // charset=utf-8'.
            String type = TextUtils.isEmpty(charset) ? contentType : contentType + "; charset=" + charset;
            return RequestBody.create(MediaType.parse(type), json.toString());
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValue param : params) form.add(param.name, param.value);
        }
        return form.build();
    }

    private ResponseCode execute(Request.Builder builder, List<NameValue> heads, NameValue feedbackKey, String charset, int parseType, String cacheFile, ProgressResponseBody.ProgressResponseListener responseListener) {
        // addHeader keeps duplicates, so two heads with one name are both sent.
        if (needHead && heads != null) {
            for (NameValue head : heads) builder.addHeader(head.name, head.value);
        }
        if (feedbackKey != null) {
            // header() replaces any earlier value of that name, so feedbackKey wins over a head of
            // the same name.
            builder.header(feedbackKey.name, feedbackKey.value);
        }
        // Resuming applies only to file downloads: a seekSize of 1024 sends 'Range: bytes=1024-'.
        boolean seeking = parseType == 2 && needSeek && seekSize > 0;
        if (seeking) {
            builder.header("Range", "bytes=" + seekSize + "-");
        }
        Request request = builder.build();
        lastUrl = request.url();
        mCall = mClient.newCall(request);
        // try-with-resources closes the response on every path, and a cancel from onDestroy
        // surfaces as an IOException.
        try (Response response = mCall.execute()) {
            // isSuccessful covers codes 200 to 299, so 206 passes.
            if (!response.isSuccessful()) {
                return error(needHttpError ? "服务器错误：" + response.code() : "网络请求失败");
            }
            if (parseType == 2) {
                ResponseBody body = new ProgressResponseBody(response.body(), responseListener);
                // The file is appended only when the server answered 206. A 200 means the whole
                // body came back, so the file is rewritten from the start.
                saveFile(body, cacheFile, seeking && response.code() == 206);
                ResponseCode result = new ResponseCode();
                // A download has no JSON, so both state and code are set to RETURN_OK.
                result.setState(NetConnectionThread.RETURN_OK);
                result.setCode(NetConnectionThread.RETURN_OK);
                return result;
            }
            // Every parseType other than 2 reaches JSON parsing.
            ResponseBody body = response.body();
            // With no charset, body.string() uses the charset from the response's Content-Type,
            // falling back to UTF-8.
            String text = TextUtils.isEmpty(charset) ? body.string() : new String(body.bytes(), Charset.forName(charset));
            JSONObject json;
            try {
                // A top-level value that is not an object, such as a JSON array, also fails here.
                json = new JSONObject(text);
            } catch (Exception e) {
                return error("数据格式错误");
            }
            ResponseCode result = new ResponseCode();
            // state records that the transport and parsing worked. code is the server's own 'code'
            // field, or RETURN_ERROR when absent, and message is '' when absent.
            result.setState(NetConnectionThread.RETURN_OK);
            result.jsonObject = json;
            result.setCode(json.optInt("code", NetConnectionThread.RETURN_ERROR));
            result.setMessage(json.optString("message"));
            return result;
        } catch (IOException e) {
            return error("网络连接失败，请检查网络");
        }
    }

    private void saveFile(ResponseBody body, String cacheFile, boolean append) throws IOException {
        // cacheFile must be non-null whenever parseType is 2.
        File file = new File(cacheFile);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // byteStream reads through ProgressResponseBody, so responseListener sees each chunk. An
        // IOException here reaches execute's catch and is reported as a network failure.
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Leaves state and code at their RETURN_ERROR defaults.
     */
    private static ResponseCode error(String message) {
        ResponseCode result = new ResponseCode();
        result.setMessage(message);
        return result;
    }

    public void setNeedHead(boolean needHead) {
        this.needHead = needHead;
    }

    public void setSeekSize(long seekSize) {
        this.seekSize = seekSize;
    }

    public void setNeedSeek(boolean needSeek) {
        this.needSeek = needSeek;
    }

    public void setNeedHttpError(boolean needHttpError) {
        this.needHttpError = needHttpError;
    }

    /**
     * The cookie header that the last request's URL would carry.
     */
    public String getCookies() {
        if (lastUrl == null) {
            return "";
        }
        // Reads the current store, so cookies set by the last response are included and expired
        // ones are left out; a=1 and b=2 give 'a=1; b=2'.
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookiesFor(lastUrl)) {
            if (header.length() > 0) header.append("; ");
            header.append(cookie.name()).append('=').append(cookie.value());
        }
        return header.toString();
    }

    public void onDestroy() {
        // Only the latest call is cancelled, and a call that already finished is unaffected.
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Outcome of one request: state says whether it ran and parsed, code carries the server's
     * code, and both default to RETURN_ERROR.
     */
    public static class ResponseCode {
        int state = NetConnectionThread.RETURN_ERROR;
        int code = NetConnectionThread.RETURN_ERROR;
        String message = "";
        JSONObject jsonObject;

        public static ResponseCode UnKnownError() {
            return error("未知错误");
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    /**
     * A name and value pair used for params and headers; neither field is checked for null here.
     */
    public static class NameValue {
        public String name;
        public String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
