package cn.torsalio.kindergarten.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.login.LoginActivity;
import cn.torsalio.kindergarten.utils.AppPrefs;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/**
 * Test support: the backend stand-in, the host's part of Android that Robolectric leaves to the test (services the
 * app started, activities it started, replies that arrive on other threads), and logging in from the login screen.
 */
public final class AppHost {
    /** The seed's accounts: a teacher who is also a parent, and a parent (password 123456). */
    public static final String TEACHER = "13800000001";
    public static final String PARENT = "13800000002";
    public static final String PASSWORD = "123456";

    private AppHost() {
    }

    /** The services the app started, destroyed at the next start() as Android does when the app's process ends. */
    private static final java.util.List<org.robolectric.android.controller.ServiceController<? extends Service>> SERVICES =
            new java.util.ArrayList<>();

    /**
     * Starts the backend and the broker (once) and forgets the login, the services, the address book's groups and
     * the picture loader that the app's process held in an earlier test, as a new process would.
     */
    public static Backend start() {
        cn.torsalio.kindergarten.base.ZjmApplication.setContactsGroups(null);
        // Robolectric ends every looper thread an earlier test started, Picasso's dispatcher too
        try {
            java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (org.robolectric.android.controller.ServiceController<? extends Service> s : SERVICES) {
            try {
                s.destroy();
            } catch (RuntimeException e) {
                // its receivers went with the earlier test's application
            }
        }
        SERVICES.clear();
        Backend backend = Backend.start();
        AppPrefs.getInstance().clear();
        return backend;
    }

    /** Idles the main looper and creates the services the app started until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and starts each service the app asked for, as Android would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            SERVICES.add(Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1));
        }
    }

    /** Waits for the next activity the app starts, checks its class and brings it up as Android would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        return (T) Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup().get();
    }

    /** Types the account and password into the login screen and logs in. */
    public static void typeLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs in from the login screen, with the permissions MainActivity asks for granted, and returns the main screen. */
    public static MainActivity login(String account, String password) {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, account, password);
        return next(MainActivity.class);
    }

    /** Grants every permission the manifest asks for, as a user who allowed them. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            shadowOf(app).grantPermissions(requested);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
