/*
 * Holds an error code, 0 unless given, and the Throwable behind it; both are set in the
 * constructor and read through getters.
 */
package com.alvirel.common;

/**
 * 错误信息：错误码及其原因
 */
public class CommonError {
    int code = 0;
    Throwable throwable;

    public CommonError(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    public int getCode() {
        return code;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
