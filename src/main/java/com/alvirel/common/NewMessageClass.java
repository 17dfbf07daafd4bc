/*
 * Listens for incoming SMS broadcasts, joins the body text of every PDU in one broadcast into a
 * single string and hands it to the onMessageReceive callback. The isRegister flag makes repeated
 * RegisterReceiver or UnRegisterReceiver calls no-ops. getCode is a separate static helper that
 * takes the four digits right after the first colon of a message.
 */
package com.alvirel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

/**
 * 接收短信消息
 */
public class NewMessageClass extends BroadcastReceiver {
    public static final String FILTER = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * A second action added to the same filter, so broadcasts under either name reach onReceive.
     */
    public static final String OPPO_FILTER = "android.provider.OppoSpeechAssist.SMS_RECEIVED";

    Context context;
    IntentFilter mFilter;
    boolean isRegister = false;
    onMessageReceive messageReceive;

    /**
     * 构造函数，初始化
     *
     * @param context
     * @param receive
     */
    public NewMessageClass(Context context, onMessageReceive receive) {
        this.context = context;
        this.messageReceive = receive;
    }

    /**
     * 注册接收者
     */
    public void RegisterReceiver() {
        if (!isRegister) {
            mFilter = new IntentFilter();
            mFilter.addAction(FILTER);
            mFilter.addAction(OPPO_FILTER);
            // Priority 1000 asks for delivery ahead of lower-priority receivers of an ordered
            // broadcast.
            mFilter.setPriority(1000);
            // Only senders holding BROADCAST_SMS can deliver to this receiver. The null handler
            // means onReceive runs on the main thread.
            context.registerReceiver(this, mFilter, android.Manifest.permission.BROADCAST_SMS, null);
            isRegister = true;
        }
    }

    /**
     * 取消注册
     */
    public void UnRegisterReceiver() {
        if (isRegister) {
            // Guarded by isRegister because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            context.unregisterReceiver(this);
            isRegister = false;
        }
    }

    /**
     * 接收短信广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e("NewMessageClass", "Context 或者 Intent 为NULL");
            return;
        }
        Bundle mBundle = intent.getExtras();
        if (mBundle == null) {
            Log.e("NewMessageClass", "mBundle 为 NULL");
            return;
        }
        if (mBundle.containsKey("pdus")) {
            //短信PDUS(Object[])
            Object[] smsObjects = null;
            try {
                // A failed cast leaves smsObjects null. That case is logged below, and the
                // callback still receives "".
                smsObjects = (Object[]) mBundle.get("pdus");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //短信格式
            String smsFormat = "";
            // The format extra ("3gpp" or "3gpp2") is only used with the two-argument
            // createFromPdu, which exists from API 23; older devices take the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && mBundle.containsKey("format"))
                smsFormat = mBundle.getString("format");


            Log.i("NewMessageClass", "来短信了");
            StringBuffer sb = new StringBuffer();
            if (smsObjects != null) {
                int countOfRows = smsObjects.length;
                SmsMessage smsObject;
                // A long SMS arrives as several PDUs, and their bodies are appended in order. A
                // PDU that fails to parse is skipped.
                for (int i = 0; i < countOfRows; i++) {
                    smsObject = null;
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !TextUtils.isEmpty(smsFormat)) {
                            smsObject = SmsMessage.createFromPdu((byte[]) smsObjects[i], smsFormat);
                        } else {
                            smsObject = SmsMessage.createFromPdu((byte[]) smsObjects[i]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (smsObject != null) {
                        try {
                            sb.append(smsObject.getDisplayMessageBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else
                Log.e("NewMessageClass", "smsObj 为NULL");

            // Fires whenever "pdus" was present, even if every PDU failed, in which case content
            // is "".
            if (messageReceive != null)
                messageReceive.ReceiveMessage(sb.toString());
        } else
            Log.e("NewMessageClass", "没有PDUS");
    }

    /**
     * 获取短信验证码
     *
     * @param smsContent 短信内容
     * @param prefix     验证码前置字符串
     * @return 四位数字验证码，取不到时返回空字符串
     */
    public static String getCode(String smsContent, String prefix) {
        String code = "";
        // A null prefix becomes "". contains("") is always true, so any non-empty content passes
        // the check below.
        if (TextUtils.isEmpty(prefix))
            prefix = "";
        if (TextUtils.isEmpty(smsContent) || !smsContent.contains(prefix))
            return "";
        String text = "";
        //优先以英文冒号分隔，其次是中文冒号
        if (smsContent.contains(":"))
            text = ":";
        else if (smsContent.contains("：")) {
            text = "：";
        }
        if (!TextUtils.isEmpty(text)) {
            // Neither colon has special meaning in a regex, so split cuts at every colon. For
            // "验证码:1234，5分钟内有效", codeArray[1] is "1234，5分钟内有效".
            String[] codeArray = smsContent.split(text);
            if (codeArray == null || codeArray.length <= 1)
                return "";
            String sub = codeArray[1];
            if (sub.length() < 4)
                return "";
            // Keeps the first four characters right after the colon. In the example above that
            // gives "1234"; "Code: 1234" gives " 123", which fails to parse and leaves code "".
            sub = sub.substring(0, 4);
            try {
                Integer.parseInt(sub);
                code = sub;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays "" when the message has no colon or the four characters are not a number.
        return code;
    }

    /**
     * 收到短信内容的回调
     */
    public interface onMessageReceive {
        void ReceiveMessage(String content);
    }
}
