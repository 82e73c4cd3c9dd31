/*
 * Thin wrappers over android.util.Log, several under two names, plus a varargs form that builds
 * its message from its arguments.
 */
package cn.torsalio.kindergarten.utils;

import android.util.Log;

/**
 * Log helpers over android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** The first argument is the tag, the rest the message. */
    public static void log(Object... args) {
        StringBuilder msg = new StringBuilder();
        // The arguments after the tag are joined with no separator, so log("Chat", "id=", 5) logs
        // id=5; with no arguments, both tag and message are empty.
        for (int i = 1; i < args.length; i++) {
            msg.append(args[i]);
        }
        Log.d(args.length > 0 ? String.valueOf(args[0]) : "", msg.toString());
    }
}
