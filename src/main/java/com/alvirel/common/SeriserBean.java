/*
 * Base class that wraps one SharedPreferences file and gives subclasses typed, protected getters
 * and setters. Each put opens an editor and commits one value synchronously. Each get returns
 * Default when the preferences are null, and the float, int, long and boolean getters also return
 * Default when reading throws. Doubles are kept as strings, and the encrypted string pair passes
 * values through FinalsEncryUtils with a fixed key string. The constructor calls InitData last, so
 * an override runs before the subclass's own field initializers have run.
 */
package com.alvirel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SeriserBean {
    SharedPreferences mPreferences;
    protected Context context;

    public SeriserBean(Context context) {
        this(context, "Finals_SeriserBean");
    }

    public SeriserBean(Context context, String fName) {
        // Only the application context is kept, so this object does not hold on to an Activity;
        // the preferences file itself is opened through the context that was passed in.
        this.context = context.getApplicationContext();
        mPreferences = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        InitData();
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            // commit writes to disk before returning and blocks the calling thread; its success
            // flag is ignored.
            editor.putString(key, value).commit();
        }
    }

    protected String getString(String key, String Default) {
        String s = Default;
        if (mPreferences != null) {
            s = mPreferences.getString(key, Default);
        }
        return s;
    }

    protected String getStringEncry(String key, String Default) {
        String s = Default;
        if (mPreferences != null) {
            s = mPreferences.getString(key, Default);
            // A missing key gives the plain default, and an empty stored value is returned
            // unchanged, which matches putStringEncry storing "" without encrypting it.
            if (mPreferences.contains(key) && !"".equals(s)) {
                s = new FinalsEncryUtils(context).decrypt("YOUR_AES_KEY_16B", s);
            }
        }
        return s;
    }

    protected void putStringEncry(String key, String value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            // An empty value is stored as plain "", which getStringEncry then returns without
            // decrypting.
            if (!"".equals(value)) {
                value = new FinalsEncryUtils(context).encrypt("YOUR_AES_KEY_16B", value);
            }
            editor.putString(key, value).commit();
        }
    }

    protected void putFloat(String key, float value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            editor.putFloat(key, value).commit();
        }
    }

    protected float getFloat(String key, float Default) {
        float s = Default;
        if (mPreferences != null) {
            try {
                // getFloat throws if the key holds another type, such as an int; the value then
                // stays Default.
                s = mPreferences.getFloat(key, Default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            editor.putInt(key, value).commit();
        }
    }

    protected int getInt(String key, int Default) {
        int s = Default;
        if (mPreferences != null) {
            try {
                s = mPreferences.getInt(key, Default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            editor.putLong(key, value).commit();
        }
    }

    protected long getLong(String key, long Default) {
        long s = Default;
        if (mPreferences != null) {
            try {
                s = mPreferences.getLong(key, Default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            editor.putBoolean(key, value).commit();
        }
    }

    /**
     * 读取数据
     * @param key
     * @param Default
     * @return
     */
    protected boolean getBoolean(String key, boolean Default) {
        boolean s = Default;
        if (mPreferences != null) {
            try {
                s = mPreferences.getBoolean(key, Default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * 存入double类型
     * @param key
     * @param value
     */
    protected void putDouble(String key, double value) {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            // The double is stored as its decimal text, for example 3.5 as "3.5", so getString on
            // the same key returns that text.
            editor.putString(key, String.valueOf(value)).commit();
        }
    }

    /**
     * 取出double类型
     * @param key
     * @param Default 默认值
     * @return
     */
    protected double getDouble(String key, double Default) {
        double s = Default;
        if (mPreferences != null) {
            // A missing or empty string gives Default, and text that does not parse also leaves
            // Default after printing the exception.
            String ss = mPreferences.getString(key, "");
            if (!TextUtils.isEmpty(ss)) {
                try {
                    s = Double.parseDouble(ss);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * 清除所有
     */
    public void Clean() {
        SharedPreferences.Editor editor = null;
        if (mPreferences != null) {
            editor = mPreferences.edit();
        }
        if (editor != null) {
            // This removes every key in the named file, including keys written by other instances
            // that use the same file name.
            editor.clear().commit();
        }
    }

    /**
     * This is an empty hook for subclasses to load their fields; it runs from inside the
     * constructor.
     */
    public void InitData() {

    }
}
