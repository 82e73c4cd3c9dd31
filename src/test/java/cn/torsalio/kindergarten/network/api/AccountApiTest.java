/*
 * Logs in through AccountApi against the in-process backend, which is started once for the whole
 * class, and checks the parsed LoginBean for a right and a wrong password. The login helper hands
 * the API an OkCallback that stores the reply in a one-element array. It then idles Robolectric's
 * main looper in 10 ms steps until that slot fills or ten seconds pass. A network failure fails
 * the test inside the callback, and no reply by the deadline fails it at the final assertion.
 */
package cn.torsalio.kindergarten.network.api;

import android.os.Looper;

import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.Role;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @BeforeClass
    public static void startBackend() {
        // Started in @BeforeClass rather than per test, so both logins below reach the same
        // running backend.
        Backend.start();
    }

    @Test
    public void loginYieldsTheRolesAndAWrongPasswordTheServersMessage() throws Exception {
        LoginBean ok = login("13800000001", "123456");
        assertEquals(1, ok.getState());
        assertFalse(ok.getSession().isEmpty());
        assertEquals(2, ok.getItems().size());
        int defaults = 0;
        for (Role role : ok.getItems()) {
            defaults += role.getIsDefault();
        }
        // With two roles, a sum of 1 (for example 1 + 0) means one role carries the default flag.
        assertEquals(1, defaults);

        LoginBean wrong = login("13800000001", "not-the-password");
        // A wrong password still arrives through onSuccess, as state 0 with the server's message,
        // not through onFailure.
        assertEquals(0, wrong.getState());
        assertEquals("用户名或密码错误", wrong.getMsg());
    }

    /** Calls AccountApi.login as LoginPresenter does and waits on the main looper for the reply. */
    private static LoginBean login(String account, String password) throws InterruptedException {
        // The one-element array lets the anonymous callback hand the reply out; null means no
        // reply has arrived yet.
        final LoginBean[] reply = new LoginBean[1];
        AccountApi.getInstance().login(RuntimeEnvironment.getApplication(), account, password,
                new OkCallback<LoginBean>(new OkJsonParser<LoginBean>() {
                }) {
                    @Override
                    public void onSuccess(int code, LoginBean loginBean) {
                        reply[0] = loginBean;
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        fail("request failed: " + throwable);
                    }
                });
        // Each pass runs whatever the main looper has queued, which is how the callback gets
        // delivered, then sleeps briefly so the network thread can progress.
        for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply from the backend", reply[0]);
        return reply[0];
    }
}
