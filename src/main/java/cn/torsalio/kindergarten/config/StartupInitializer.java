package cn.torsalio.kindergarten.config;

import android.content.Context;

/**
 * Sets up, once at start, the libraries the application depends on (ZjmApplication.initLibraries).
 */
public class StartupInitializer {

    private static StartupInitializer instance;

    public static synchronized StartupInitializer getInstance() {
        if (instance == null) {
            instance = new StartupInitializer();
        }
        return instance;
    }

    public void init(Context context, boolean debug) {
    }
}
