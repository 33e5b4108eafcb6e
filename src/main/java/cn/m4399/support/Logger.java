/*
 * Formats a message with String.format and writes it to Android's error log under one fixed tag.
 */
package cn.m4399.support;

import android.util.Log;

public class Logger {
    private static final String TAG = "cn.m4399.support";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
