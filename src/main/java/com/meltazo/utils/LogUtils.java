/*
 * Forwards messages to android.util.Log at error, debug and info level, and renders stack traces
 * as text.
 */
package com.meltazo.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具，android.util.Log 的简单封装
 */
public class LogUtils {

    /**
     * String.valueOf lets any object, even null, be logged; null is logged as the text "null".
     */
    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
