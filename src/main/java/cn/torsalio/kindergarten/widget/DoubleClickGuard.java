package cn.torsalio.kindergarten.widget;

import android.os.SystemClock;

/**
 * Tells a tap that follows the previous one too closely, so that it opens nothing twice.
 */
public class DoubleClickGuard {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
