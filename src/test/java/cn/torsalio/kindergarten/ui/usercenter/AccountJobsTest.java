/*
 * Robolectric tests that drive the account screens against the backend that AppHost.start brings
 * up before each test: start-up and stored login, login with a wrong and then a right password,
 * the four main tabs, the permission request, role switching, logout, password reset and password
 * change, and replies that arrive after their screen has closed. Server replies arrive on other
 * threads, so most checks poll with AppHost.waitFor instead of asserting at once. Tests that
 * change a stored password put AppHost.PASSWORD back in a finally block, because later tests log
 * in with it.
 */
package cn.torsalio.kindergarten.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.PermissionsActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.mqttservice.LoadDataService;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.changerole.SelectRoleActivity;
import cn.torsalio.kindergarten.ui.usercenter.forgetpwd.ForgetPwdActivity;
import cn.torsalio.kindergarten.ui.usercenter.login.LoginActivity;
import cn.torsalio.kindergarten.ui.usercenter.modifypwd.ModifyPwdActivity;
import cn.torsalio.kindergarten.ui.usercenter.setting.SettingActivity;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.LoginStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.socks.okhttp.plus.OkHttpProxy;

import server.AccountEndpoints;
import server.Backend;

/** Start, log in, main tabs, permissions, switch role, log out, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Handle on the running backend; tests reach into its store to undo password changes.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the application and the backend up.
        backend = AppHost.start();
    }

    @Test
    public void startRunsTheApplicationAndAStoredLoginGoesStraightToMain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZjmApplication);
        List<String> services = new ArrayList<>();
        Intent service;
        // Drains every service the application started; getNextStartedService returns null once
        // the queue is empty, which ends the loop.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(LoadDataService.class.getName()));
        // Leaves a stored session behind, so the login screen built next has a login to find.
        AppHost.login(AppHost.PARENT, AppHost.PASSWORD);

        Robolectric.buildActivity(LoginActivity.class).setup();
        // With a login stored, the login screen hands straight over to the main screen and shows
        // no form.
        assertEquals(MainActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheSessionAndDefaultRoleAndShowsFourTabs() throws Exception {
        // Granted up front so the main screen has nothing to ask for; the permissions test shows
        // that a missing permission sends it to a request screen instead.
        AppHost.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.typeLogin(login, AppHost.TEACHER, "wrong");
        AppHost.waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());

        AppHost.typeLogin(login, AppHost.TEACHER, AppHost.PASSWORD);
        MainActivity main = AppHost.next(MainActivity.class);
        assertFalse(AppPrefs.getInstance().getSession().isEmpty());
        Role role = LoginStorage.getDefaultRole(main);
        // The default role saved at login must belong to the teacher's expected user id, and the
        // application's current role must be the same one.
        assertEquals(101, role.getUserId());
        assertEquals(role.getUserId(), ZjmApplication.getInstance().getRole().getUserId());
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Selects each tab in turn and waits until a fragment is attached under that tab's tag.
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            AppHost.waitFor("tab " + i, () -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheIssuedCode() throws Exception {
        String phone = "13800000003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPwdActivity forget = AppHost.next(ForgetPwdActivity.class);
        ((EditText) forget.findViewById(R.id.forget_pwd_phone)).setText(phone);
        forget.findViewById(R.id.forget_pwd_send_code).performClick();
        // The backend records each issued code in CODES under the phone number, so the test can
        // read the code once the entry appears.
        AppHost.waitFor("the code", () -> AccountEndpoints.CODES.containsKey(phone));

        ((EditText) forget.findViewById(R.id.forget_pwd_code)).setText("x" + AccountEndpoints.CODES.get(phone));
        ((EditText) forget.findViewById(R.id.forget_pwd_new_pwd)).setText("654321");
        // Submits the real code with an "x" in front, so it cannot match; the reset is refused and
        // the screen stays open.
        forget.findViewById(R.id.forget_pwd_submit).performClick();
        AppHost.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.forget_pwd_code)).setText(AccountEndpoints.CODES.get(phone));
        forget.findViewById(R.id.forget_pwd_submit).performClick();
        // A reset that succeeds finishes the screen.
        AppHost.waitFor("the reset", forget::isFinishing);
        try {
            // Logging in with the new password proves the reset reached the backend.
            assertNotNull(AppHost.login(phone, "654321"));
        } finally {
            // Puts the shared password back even if the assertion failed.
            backend.store.find("accounts", "phone", phone).put("password", AppHost.PASSWORD);
        }
    }

    @Test
    public void mainAsksForMissingPermissionsAndReadsTheResult() {
        MainActivity granted = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        // With every permission granted, the main screen starts nothing.
        assertNull(shadowOf(granted).getNextStartedActivity());

        // Denying one permission makes the next main screen launch the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = AppHost.nextIntent();
        PermissionsActivity ask = AppHost.launch(request);
        // The request must include the denied permission.
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
        // the user refuses
        int[] results = new int[asked.length];
        // One denied result for each asked permission, so the two arrays have the same length.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked, results);
        // Hands the permission screen's result code back to the main screen as an activity result;
        // after a refusal the main screen finishes.
        shadowOf(main).receiveResult(request, shadowOf(ask).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingRoleComesBackAsTheOtherRole() {
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        // Tab 3 is the me tab, which holds the change-role row.
        showTab(main, 3);
        main.findViewById(R.id.rl_item_changerole).performClick();
        SelectRoleActivity select = AppHost.next(SelectRoleActivity.class);
        ListView roles = (ListView) select.findViewById(R.id.listview_role);
        // This account has two roles; the wait lasts until the list has drawn both rows.
        AppHost.waitFor("the roles", () -> roles.getChildCount() == 2);
        // Picks the second row, position 1.
        roles.performItemClick(roles.getChildAt(1), 1, 1);

        MainActivity other = AppHost.next(MainActivity.class);
        // The application's current role is now the other one, with its own user id.
        assertEquals(204, ZjmApplication.getInstance().getRole().getUserId());
        showTab(other, 3);
        // The me tab shows the class of the new role.
        assertEquals("月亮班", ((TextView) other.findViewById(R.id.tv_classname)).getText().toString());
    }

    @Test
    public void logoutClearsTheStoredLoginAndShowsTheLoginScreen() throws Exception {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.setting_logout_tv).performClick();
        // Confirms the logout in its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();

        AppHost.next(LoginActivity.class);
        // Logout clears all three: the session, the stored default role and the application's
        // current role.
        assertTrue(AppPrefs.getInstance().getSession().isEmpty());
        assertNull(LoginStorage.getDefaultRole(setting));
        assertNull(ZjmApplication.getInstance().getRole());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndLogsOut() {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.setting_modify_psw_layout).performClick();
        ModifyPwdActivity modify = AppHost.next(ModifyPwdActivity.class);
        ((EditText) modify.findViewById(R.id.modify_psw_old_psw)).setText("wrong1");
        ((EditText) modify.findViewById(R.id.modify_psw_new_psw)).setText("abcdef");
        // A wrong old password is refused with a toast.
        modify.tv_right_text.performClick();
        AppHost.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) modify.findViewById(R.id.modify_psw_old_psw)).setText(AppHost.PASSWORD);
        modify.tv_right_text.performClick();
        try {
            // A successful change ends on the login screen, and the new password works for the
            // parent account that openSettings logged in.
            AppHost.next(LoginActivity.class);
            assertNotNull(AppHost.login(AppHost.PARENT, "abcdef"));
        } finally {
            // Restores the shared password even if the change did not go through.
            backend.store.find("accounts", "phone", AppHost.PARENT).put("password", AppHost.PASSWORD);
        }
    }

    @Test
    public void roleListWithUnreadableStoredLoginIsEmpty() throws Exception {
        // Writes text that cannot be parsed into the file under the package-named folder where the
        // stored login is kept.
        File stored = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getPackageName()), "user.txt");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "broken".getBytes());
        SelectRoleActivity select = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        // The role list comes up empty instead of crashing.
        assertEquals(0, ((ListView) select.findViewById(R.id.listview_role)).getCount());
    }

    @Test
    public void repliesThatArriveAfterTheirScreenIsGoneAreDropped() throws Exception {
        AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        ActivityController<ModifyPwdActivity> modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup();
        ((EditText) modify.get().findViewById(R.id.modify_psw_old_psw)).setText("wrong1");
        ((EditText) modify.get().findViewById(R.id.modify_psw_new_psw)).setText("abcdef");
        // Sends a request that will be refused; replyQueued blocks the main thread until its reply
        // callback is waiting in the queue, destroy then closes the screen, and idle runs the
        // callback last.
        modify.get().tv_right_text.performClick();
        replyQueued();
        modify.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.get().findViewById(R.id.setting_logout_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        // The logout reply is held back the same way until the settings screen is gone.
        replyQueued();
        setting.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither late reply may start a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Waits, with the main thread held, until no request is under way: their replies wait in its queue. */
    private static void replyQueued() throws InterruptedException {
        // Counts the calls in flight on the shared OkHttpProxy client's dispatcher.
        okhttp3.Dispatcher requests = OkHttpProxy.getInstance().dispatcher();
        // A 10-second deadline, so a reply that never comes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (requests.runningCallsCount() + requests.queuedCallsCount() > 0) {
            assertTrue("timed out waiting for a reply", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Logs in as the parent and opens settings from the me tab.
     */
    private SettingActivity openSettings() {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        showTab(main, 3);
        main.findViewById(R.id.rl_item_setting).performClick();
        return AppHost.next(SettingActivity.class);
    }

    /**
     * Selects a tab and waits until its fragment is attached.
     */
    private static void showTab(MainActivity main, int index) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        AppHost.waitFor("tab " + index, () -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
    }
}
