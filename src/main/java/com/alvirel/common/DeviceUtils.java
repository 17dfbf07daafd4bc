/*
 * Reports the device maker from Build.MANUFACTURER in lower case and never returns null.
 */
package com.alvirel.common;

import android.os.Build;

public class DeviceUtils {
    /**
     * 手机厂商，小写，未知时为空串
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }
}
