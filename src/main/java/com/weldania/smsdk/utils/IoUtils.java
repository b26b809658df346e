/*
 * Closes any Closeable, skipping null and logging any exception from close instead of rethrowing
 * it.
 */
package com.weldania.smsdk.utils;

import java.io.Closeable;

public class IoUtils {

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }
}
