/*
 * Holds one shared string constant, UPDATE_PROGRESS, used as an identifier.
 */
package com.dradevio.uusmart.util;

public class Global {
    public static final String UPDATE_PROGRESS = "com.dradevio.smart.update.progress";
}
