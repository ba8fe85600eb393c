/*
 * Static logging entry points behind a constructor that blocks instantiation. Every method body is
 * empty, so a call to any of them produces no output.
 */
package com.telvivo.modulebase.common.util;

import com.telvivo.modulebase.Constant;

/**
 * Log统一管理类
 */
public class LogUtil {

    private static final String TAG = Constant.TAG;

    /**
     * Throwing here also stops instantiation through reflection, so the class can only be used
     * through its static methods.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void LogI(String msg) {
    }

    public static void LogD(String msg) {
    }


    public static void LogE(String msg) {
    }

    public static void LogV(String msg) {
    }

    public static void LogI(String tag, String msg) {
    }

    public static void LogD(String tag, String msg) {
    }

    public static void LogE(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void LogW(String tag, String msg) {
    }
}
