package cn.torsalio.kindergarten;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.usercenter.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start the app"), not a part of the default test suite: starts stubs/server, then the app
 * as Android does (the manifest's Application, then its launcher activity), does the host's part, and saves
 * target/screens/&lt;screen&gt;.png for each screen shown. With -Daccount=... -Dpassword=... it types them into the
 * login screen, logs in and shows the main screen and each of its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppHost.launch(launcher);
        AppHost.runStartedServices();
        shot(screen, screen.getClass().getSimpleName());

        String account = System.getProperty("account");
        String password = System.getProperty("password");
        if (account == null || password == null || !(screen instanceof LoginActivity)) {
            return;
        }
        AppHost.grantPermissions();
        AppHost.typeLogin((LoginActivity) screen, account, password);
        Activity main = AppHost.launch(AppHost.nextIntent());
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            settle();
            shot(main, main.getClass().getSimpleName() + "_" + tabs.getCurrentTabTag());
        }
    }

    /** Gives the screen's requests a moment to come back. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor("the screen to settle", () -> System.currentTimeMillis() > end);
    }

    private static void shot(Activity activity, String name) throws Exception {
        settle();
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: showed " + name + " -> target/screens/" + name + ".png");
    }
}
