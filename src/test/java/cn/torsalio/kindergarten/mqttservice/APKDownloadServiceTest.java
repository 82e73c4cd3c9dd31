/*
 * Runs the update download service under Robolectric and checks its notification and how it reacts
 * to the stop broadcast. Each test replaces the executor that AsyncTasks run on. The first drops
 * the download so only the just-started state is seen; the second runs it on its own thread
 * against a local HTTP server that holds back most of the file. The stop broadcast goes through
 * the app's broadcast manager and is delivered by idling the main looper. After it, the service
 * must have stopped itself and notification 1 must be gone.
 */
package cn.torsalio.kindergarten.mqttservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.torsalio.kindergarten.utils.AppHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update download's notification and its stop broadcast, before and during the download. */
@RunWith(RobolectricTestRunner.class)
public class APKDownloadServiceTest {

    @Test
    public void theNotificationOpensTheInstallerOnTheFileAndAStopBroadcastStopsTheServiceAndTakesItAway() {
        // Tasks handed to this executor are dropped, so the download never runs.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        Context app = RuntimeEnvironment.getApplication();
        // The saved file is named from apkName, not from the URL's file name: kindergarten.apk.
        Intent start = new Intent(app, APKDownloadService.class)
                .putExtra("downloadUrl", "http://127.0.0.1:8080/files/app/kindergarten-1.1.apk")
                .putExtra("apkName", "kindergarten");
        APKDownloadService service = Robolectric.buildService(APKDownloadService.class, start)
                .create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1's content intent is a PendingIntent; its saved intent is the one that
        // would open the installer.
        Intent install = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(app.getFileStreamPath("kindergarten.apk")), install.getData());

        AppHelper.getBroadcastManager(app).sendBroadcast(new Intent(APKDownloadService.STOP_ACTION));
        // The broadcast is handled only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void aStopBroadcastDuringTheDownloadEndsItAndOpensNoInstaller() throws Exception {
        // The server declares 1 MiB (1,048,576 bytes) but sends only the first 4096 before waiting
        // on the latch.
        int size = 1024 * 1024;
        CountDownLatch stopped = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, size);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[4096]);
                body.flush();
                // Waits up to 10 s for the test to send the stop. It then sends the remaining 255
                // blocks, 256 × 4096 = 1,048,576 bytes in all, unless a write fails because the
                // app has closed the connection.
                stopped.await(10, TimeUnit.SECONDS);
                for (int sent = 4096; sent < size; sent += 4096) {
                    body.write(new byte[4096]);
                }
            } catch (Exception closedByTheApp) {
                // the app has stopped reading
            }
        });
        server.start();
        // Holds the thread the download runs on, so the test can join it.
        Thread[] download = new Thread[1];
        ShadowPausedAsyncTask.overrideExecutor(task -> (download[0] = new Thread(task)).start());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent start = new Intent(app, APKDownloadService.class)
                    .putExtra("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/kindergarten-1.2.apk")
                    .putExtra("apkName", "kindergarten");
            APKDownloadService service = Robolectric.buildService(APKDownloadService.class, start)
                    .create().startCommand(0, 1).get();
            File apk = app.getFileStreamPath("kindergarten.apk");
            // the stop comes once the first part has been written and the rest is still held back
            for (int i = 0; i < 200 && apk.length() < 4096; i++) {
                // Polls up to 200 × 50 ms, about 10 s, for the file to reach 4096 bytes.
                Thread.sleep(50);
            }

            AppHelper.getBroadcastManager(app).sendBroadcast(new Intent(APKDownloadService.STOP_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // The server is released only after the stop has been delivered, so the rest of the
            // body becomes available only once the stop was handled.
            stopped.countDown();
            // Waits up to 30 s for the download thread to end; the next idle runs whatever it
            // posted back to the main thread on finishing.
            download[0].join(30000);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(shadowOf(service).isStoppedBySelf());
            // A file shorter than 1 MiB shows the download did not run to the end.
            assertTrue("the download went on: " + apk.length(), apk.length() < size);
            // No activity was started, so no installer was opened.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNull(shadowOf(nm).getNotification(1));
        } finally {
            // Stops the server without a grace period, even when an assert failed.
            server.stop(0);
        }
    }
}
