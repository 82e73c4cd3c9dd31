package cn.torsalio.kindergarten.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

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
        installCrashHandler(context.getApplicationContext());
    }

    /**
     * Writes an uncaught exception to files/crash-&lt;time&gt;.log (the settings screen exports these),
     * then hands it on to the handler that was there before (a second start replaces its own).
     */
    private void installCrashHandler(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, previous));
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            File log = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
            try (FileOutputStream out = new FileOutputStream(log)) {
                out.write(trace.toString().getBytes("UTF-8"));
            } catch (IOException ignored) {
                // nothing more can be done while the app is going down
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
