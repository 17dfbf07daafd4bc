/*
 * Runs one HTTP request or file upload as an AsyncTask and reports the outcome to an
 * FRequestCallBack. A subclass's Init supplies mBaseNetConnection, a PostData overload stores the
 * request fields and starts the task, and doInBackground sends the request through that
 * connection. A successful transport result then passes through FilterParse and ParseData, and the
 * task can be padded to miniWaitTime. onPreExecute shows an optional progress dialog, and
 * onPostExecute or onCancelled hides it before calling back. Setters that the background step
 * reads must be called before PostData.
 */
package com.alvirel.netlib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.alvirel.common.dialog.BaseProgressDialog;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The String arguments are ignored, and each progress value is a pair: a percent, then 0 for
 * upload or 1 for download.
 */
public class NetConnectionThread extends AsyncTask<String, Integer, BaseNetConnection.ResponseCode> implements ProgressRequestBody.ProgressRequestListener, ProgressResponseBody.ProgressResponseListener {


    /**
     * Stays null unless an Init override assigns it. While it is null, the setters below do
     * nothing and doInBackground returns UnKnownError without sending anything.
     */
    protected BaseNetConnection mBaseNetConnection;

    protected Context mContext;
    protected BaseProgressDialog mBaseProgressDialog;
    protected int dialogStyle = 0;

    public FRequestCallBack mCallback;
    protected String url;

    protected int Type;
    protected List<BaseNetConnection.NameValue> params;

    protected List<File> mFiles;
    protected String cacheFile;

    String contentType;
    String Charset;

    boolean isShowProgress;
    boolean isCancelable;
    String waitText;

    /**
     * RETURN_OK marks success both for a result's transport state and for its server code.
     */
    public final static int RETURN_KEY_ERROR = -5;//返回值加密错误
    public final static int LOSE_PRICETOKEN = -12;//失效
    public final static int CHANGE_PHONE_OTHER = -6;//手机需要重新验证
    public final static int ACCOUNT_LOGIN_OTHER = -4;//用户在其它地方登陆
    public final static int USER_LOST_CONNECTION = -3;//用户失去连接，需要重新登陆
    public final static int SERVER_MSG = -10;//服务器发送公告消息
    public final static int FORCUS_UPDATE_ERROR = -9;//服务器强制更新
    public final static int NO_PHONE_ERROR = -100802;//没有联系方式错误
    public final static int RETURN_OK = 1;
    public final static int RETURN_ERROR = 0;

    /**
     * For an executed task, exactly one of these methods runs on the UI thread: onSuccess or
     * onFailure from onPostExecute, or onCanceled from onCancelled. The PostDataSyn path calls
     * none of them.
     */
    public static interface FRequestCallBack {
        void onSuccess(Object task, BaseNetConnection.ResponseCode responseCode);

        void onCanceled(Object task);

        void onFailure(Object task, BaseNetConnection.ResponseCode responseCode);
    }

    /**
     * Init runs last, so an override can already read the context and the dialog settings.
     */
    public NetConnectionThread(Context context, boolean showProgress, boolean cancelAble, String handleText, FRequestCallBack CallBack, OkHttpClient okHttpClient) {
        this.mContext = context;
        this.isShowProgress = showProgress;
        this.isCancelable = cancelAble;
        this.waitText = handleText;
        this.mCallback = CallBack;
        this.Init(context, okHttpClient);
    }

    public void setNeedHead(boolean is) {
        if (mBaseNetConnection != null)
            mBaseNetConnection.setNeedHead(is);
    }

    /**
     * Counts bytes already held before a resumed download. onResponseProgress adds it to both the
     * bytes read and the total.
     */
    long seekSize = 0;

    public void setSeekSize(long size) {
        seekSize = size;
        if (mBaseNetConnection != null)
            mBaseNetConnection.setSeekSize(seekSize);
    }

    /**
     * Turning seeking off also resets the offset, so download percentages are no longer shifted.
     */
    public void setNeedSeek(boolean is) {
        if (!is)
            seekSize = 0;
        if (mBaseNetConnection != null)
            mBaseNetConnection.setNeedSeek(is);
    }

    protected void Init(Context context, OkHttpClient okHttpClient) {

    }

    /**
     * Only a cancelable dialog gets a listener, and that listener calls StopThread when the user
     * dismisses the dialog.
     */
    private void InitDialog() {
        mBaseProgressDialog = new BaseProgressDialog(mContext, waitText, dialogStyle);
        if (!isCancelable) {
            mBaseProgressDialog.setCancelable(false);
            mBaseProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            mBaseProgressDialog.setCancelable(true);
            mBaseProgressDialog.setCanceledOnTouchOutside(true);
            netProgressOnCancelListener = new NetProgressOnCancelListener(this);
            mBaseProgressDialog.setOnCancelListener(netProgressOnCancelListener);
        }
    }

    NetProgressOnCancelListener netProgressOnCancelListener;

    List<BaseNetConnection.NameValue> heads;
    BaseNetConnection.NameValue feedbackKey;

    /**
     * Runs on the shared thread pool, so several tasks can run in parallel. An AsyncTask executes
     * only once, so a second PostData on the same instance throws IllegalStateException.
     */
    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> mList, List<BaseNetConnection.NameValue> mHead, int parserType, List<File> Files, String cacheFile, String contentType, String Charset) {
        this.url = url;
        this.Type = Type;
        this.params = mList;
        this.heads = mHead;
        ParseType = parserType;
        this.mFiles = Files;
        this.cacheFile = cacheFile;

        this.contentType = contentType;
        this.Charset = Charset;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls doInBackground directly on the caller's thread. No dialog is shown and no callback
     * runs, and the caller blocks for the request plus any miniWaitTime.
     */
    protected BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> mList, List<BaseNetConnection.NameValue> mHead, int parserType, List<File> Files, String cacheFile, String contentType, String Charset) {
        this.url = url;
        this.Type = Type;
        this.params = mList;
        this.heads = mHead;
        ParseType = parserType;
        this.mFiles = Files;
        this.cacheFile = cacheFile;
        this.contentType = contentType;
        this.Charset = Charset;
        return doInBackground("");
    }

    /**
     * The shorter overloads fill the missing arguments with null for headers, content type and
     * charset, and with 0 for the parser type.
     */
    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType, List<File> Files, String cacheFile) {
        PostData(url, Type, mList, null, parserType, Files, cacheFile, null, null);
    }

    public BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType, List<File> Files, String cacheFile) {
        return PostDataSyn(url, Type, mList, null, parserType, Files, cacheFile, null, null);
    }

    protected void PostData(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType, List<File> Files) {
        PostData(url, Type, mList, parserType, Files, null);
    }

    protected BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType, List<File> Files) {
        return PostDataSyn(url, Type, mList, parserType, Files, null);
    }

    public void PostData(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType) {
        PostData(url, Type, mList, parserType, null);
    }

    public BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> mList, int parserType) {
        return PostDataSyn(url, Type, mList, parserType, null);
    }

    public void PostData(String url, int Type, List<BaseNetConnection.NameValue> mList) {
        PostData(url, Type, mList, 0);
    }

    public BaseNetConnection.ResponseCode PostDataSyn(String url, int Type, List<BaseNetConnection.NameValue> mList) {
        return PostDataSyn(url, Type, mList, 0);
    }

    public void PostData() {
    }

    int ParseType;

    /**
     * Measured in milliseconds, because it is compared against elapsedRealtime differences.
     */
    long miniWaitTime = 0;//最小等待时间

    @Override
    protected BaseNetConnection.ResponseCode doInBackground(String... ignored) {

        // The clock starts before the request, so the minimum wait includes the network time.
        long startTime = SystemClock.elapsedRealtime();

        BaseNetConnection.ResponseCode result = BaseNetConnection.ResponseCode.UnKnownError();
        // needHttpError is read here, so it must be set before the request starts.
        // Read once, since StopThread may null the field on the UI thread meanwhile.
        BaseNetConnection connection = mBaseNetConnection;
        // Checking for cancellation skips the request if StopThread ran before the background step
        // began.
        if (connection != null && !isCancelled()) {
            connection.setNeedHttpError(needHttpError);
            // When files are present, UploadFile is used without Type, and this task listens to
            // both request and response progress. Otherwise only response progress is reported.
            if (mFiles != null)
                result = connection.UploadFile(url, params, heads, feedbackKey, contentType, Charset, mFiles, ParseType, cacheFile, this, this);
            else
                result = connection.PostData(url, Type, params, heads, feedbackKey, contentType, Charset, ParseType, cacheFile, this);
        }

        // Only a transport success is parsed. Failures are returned unchanged.
        if (result.getState() == RETURN_OK)//如果是成功状态
            result = ParseJson(result);


        // For example, with 1500 ms set and a request taking 400 ms, the task sleeps 1100 ms; if
        // the request took 2000 ms, it does not sleep. An interrupt from cancel(true) ends the
        // sleep early and the result is still returned.
        if (miniWaitTime > 0) {
            long waitTime = miniWaitTime - (SystemClock.elapsedRealtime() - startTime);
            if (!isCancelled() && waitTime > 0)
                try {
                    Thread.sleep(waitTime);
                } catch (Exception e) {
                    Log.e("Finals", "停止等待");
                }
        }
        return result;
    }


    /**
     * 请求进度
     */
    int currentUp = 0;
    int currentDownload = 0;

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        // For example, 512 of 2048 bytes gives 25. Until done, the value is held between 0 and 99,
        // so an unknown length of -1 shows 0 and 100 appears only at the end. A value is published
        // only when it changes.
        int progress = (int) (bytesWritten * 100 / ((float) contentLength));
        if (done) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        } else if (progress >= 100) {
            progress = 99;
        }
        if (currentUp != progress) {
            currentUp = progress;
            publishProgress(progress, 0);
        }
    }

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        int progress = 0;
        try {
            // For example, seekSize 1000, contentLength 3000 and bytesRead 500 give 1500 of 4000,
            // which truncates to 37.
            long fullSize = seekSize + contentLength;
            long nowSize = seekSize + bytesRead;
            progress = (int) (nowSize * 100 / ((float) fullSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (done) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        } else if (progress >= 100) {
            progress = 99;
        }
        if (currentDownload != progress) {
            currentDownload = progress;
            publishProgress(progress, 1);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public void setParams(List<BaseNetConnection.NameValue> params) {
        this.params = params;
    }

    /**
     * FilterParse runs first. ParseData runs only when the server code is RETURN_OK, and any
     * exception it throws turns the state to RETURN_ERROR, so IsResultSuccess then returns false.
     */
    protected BaseNetConnection.ResponseCode ParseJson(BaseNetConnection.ResponseCode mResponseCode) {
        BaseNetConnection.ResponseCode result = FilterParse(mResponseCode);
        try {
            if (result.getCode() == RETURN_OK) {
                result = ParseData(result);
            }
        }catch (Exception ex){
            result.setState(RETURN_ERROR);
            result.setMessage("解析数据出错");
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Both hooks return their input unchanged here.
     */
    protected BaseNetConnection.ResponseCode FilterParse(BaseNetConnection.ResponseCode mResponseCode) {
        return mResponseCode;
    }

    protected BaseNetConnection.ResponseCode ParseData(BaseNetConnection.ResponseCode responseCode) throws Exception {
        return responseCode;
    }

    @Override
    protected void onPostExecute(BaseNetConnection.ResponseCode result) {
        super.onPostExecute(result);
        HideDialog();
        if (netProgressOnCancelListener != null)
            netProgressOnCancelListener.onDestroy();
        if (mCallback != null) {
            if (IsResultSuccess(result))
                mCallback.onSuccess(this, result);
            else
                mCallback.onFailure(this, result);
        }
    }

    /***
     * 检测结果是否成功
     */
    public static boolean IsResultSuccess(BaseNetConnection.ResponseCode responseCode) {
        if (responseCode == null)
            return false;
        if (responseCode.getState() == RETURN_OK && responseCode.getCode() == RETURN_OK)
            return true;
        return false;
    }

    /***
     * 检测网络成功
     */
    public static boolean IsResultNetSuccess(BaseNetConnection.ResponseCode responseCode) {
        if (responseCode == null)
            return false;
        if (responseCode.getState() == RETURN_OK)
            return true;
        return false;
    }

    /***
     * 检测服务器返回成功
     */
    public static boolean IsResultServerSuccess(BaseNetConnection.ResponseCode responseCode) {
        if (responseCode == null)
            return false;
        if (responseCode.getCode() == RETURN_OK)
            return true;
        return false;
    }

    public String getCookies() {
        if (mBaseNetConnection != null)
            return mBaseNetConnection.getCookies();
        else {
            Log.d("Finals", "NetConnectionThread getCookies mBaseNetConnection == NULL");
            return "";
        }
    }

    /**
     * Destroys and drops the connection, then calls cancel(true), which interrupts the background
     * thread. After that, onCancelled runs instead of onPostExecute.
     */
    public void StopThread() {
        if (this.mBaseNetConnection != null) {
            mBaseNetConnection.onDestroy();
            mBaseNetConnection = null;
        }
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ShowDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        HideDialog();
        if (netProgressOnCancelListener != null)
            netProgressOnCancelListener.onDestroy();
        if (mCallback != null) {

            mCallback.onCanceled(this);
        }
    }

    private void ShowDialog() {
        if (isShowProgress) {
            InitDialog();
            if (mBaseProgressDialog != null)
                mBaseProgressDialog.show();
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing further.
     */
    protected void HideDialog() {
        if (mBaseProgressDialog != null)
            mBaseProgressDialog.dismiss();
        mBaseProgressDialog = null;
    }

    public void setWaitText(String waitText) {
        this.waitText = waitText;
    }

    public void setShowProgress(boolean showProgress) {
        this.isShowProgress = showProgress;
    }

    public void setMiniWaitTime(long time) {
        this.miniWaitTime = time;
    }

    public void setFeedbackKey(BaseNetConnection.NameValue feedbackKey) {
        this.feedbackKey = feedbackKey;
    }

    public void setNeedHttpError(boolean needHttpError) {
        this.needHttpError = needHttpError;
    }

    /**
     * Copied into the connection each time a request starts.
     */
    boolean needHttpError = false;//是否需要http服务器错误提示

}
