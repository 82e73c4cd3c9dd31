package cn.torsalio.kindergarten.mqttservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.torsalio.kindergarten.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update download's notification and its stop broadcast, while the download itself waits. */
@RunWith(RobolectricTestRunner.class)
public class APKDownloadServiceTest {

    @Test
    public void theNotificationOpensTheInstallerOnTheFileAndAStopBroadcastStopsTheService() {
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, APKDownloadService.class)
                .putExtra("downloadUrl", "http://127.0.0.1:8080/files/app/kindergarten-1.1.apk")
                .putExtra("apkName", "kindergarten");
        APKDownloadService service = Robolectric.buildService(APKDownloadService.class, start)
                .create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent install = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(app.getFileStreamPath("kindergarten.apk")), install.getData());

        AppHelper.getBroadcastManager(app).sendBroadcast(new Intent(APKDownloadService.STOP_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
