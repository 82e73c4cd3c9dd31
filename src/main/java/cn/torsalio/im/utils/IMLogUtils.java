package cn.torsalio.im.utils;

import android.util.Log;

/**
 * The IM SDK's log: debug lines only while debug is on (IMSDK.startIMService's last argument),
 * errors always.
 */
public class IMLogUtils {
    public static volatile boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
