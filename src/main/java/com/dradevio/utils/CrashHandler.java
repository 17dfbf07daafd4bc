/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it starts a looper thread
 * for a subclass error display and writes device details plus the stack trace to a text file on
 * external storage. By default it then forwards the crash to the handler installed before it.
 * Subclasses hook in through showError and customProcess, and nothing happens until init is
 * called.
 */
package com.dradevio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler {

    private String dirName;
    /**
     * Used in the crash file name. It is replaced by the package version name once getDeviceInfo
     * runs.
     */
    private String appVersion = "1.0.0";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    protected Context mContext;

    public CrashHandler(Context context, String dirName) {
        mContext = context;
        this.dirName = dirName;
    }

    public void init() {
        // Keeps the earlier handler so crashes can still reach it after this one is installed.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handlerException(t, e);
            }
        });
    }

    private void handlerException(Thread t, Throwable e) {
        // A null throwable skips logging and goes straight to the earlier handler. Otherwise, the
        // earlier handler runs only when customProcess returns false.
        if (e == null || !customHandlerException(e)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, e);
            }
        }
    }

    private boolean customHandlerException(Throwable e) {
        sendError();
        // getDeviceInfo runs as an argument, so appVersion is already updated when the file name
        // is built.
        saveCrashInfo2File(e, getDeviceInfo(mContext));
        return customProcess();
    }

    /**
     * The default pauses the crashing thread for one second, letting the error thread run, then
     * returns false so the earlier handler still processes the crash. Returning true stops that
     * forwarding.
     */
    protected boolean customProcess() {
        try {
            Thread.sleep(1000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private void sendError() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A Looper is prepared so showError can use APIs that need one, such as Toast. The
                // loop call then blocks this thread.
                Looper.prepare();
                showError();
                Looper.loop();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    protected void showError() {

    }

    public Map<String, String> getDeviceInfo(Context ctx) {
        Map<String, String> map = new HashMap<String, String>();

        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing versionName is stored as the text null, and appVersion becomes that text
            // too.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                appVersion = versionName;

                map.put("versionName", versionName);
                map.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            map.put("Brand", android.os.Build.BRAND);
            map.put("Model", android.os.Build.MODEL);
            map.put("OsVersion", android.os.Build.VERSION.RELEASE);
            map.put("SDK_INT",
                    String.valueOf(android.os.Build.VERSION.SDK_INT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private void saveCrashInfo2File(Throwable ex,
                                    Map<String, String> map)
            {
        // Each map entry becomes a key=value line ending in CRLF, in HashMap iteration order. The
        // full trace follows.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            sb.append(key + "=" + entry.getValue() + "\r\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Prints each cause in the chain after the main trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.CHINA);
        String time = formater.format(new Date());
        // With version name 2.3, the file is named 2.3_ followed by the formatted time and .txt.
        String fileName = appVersion + "_" + time + ".txt";
        FileOutputStream fos = null;
        try {
            // Nothing is written unless external storage is mounted. mkdir creates only the last
            // directory level.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File dir = new File(Environment.getExternalStorageDirectory(), dirName);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(dir, fileName);
                fos = new FileOutputStream(file);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing, so the installed handler stays in place.
     */
    public void release() {

    }

}
