/*
 * Entry screen for signing in. onCreate goes straight to MainActivity when the preferences mark a
 * stored login, a session string is present and the application holds a role. Otherwise it shows
 * the form, prefilled with the saved account and password. The login button hands the fields to
 * LoginPresenter. onLoginSuccess saves the result in LoginStorage, AppPrefs and ZjmApplication,
 * then opens the main screen and closes this one.
 */
package cn.torsalio.kindergarten.ui.usercenter.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.forgetpwd.ForgetPwdActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.LoginStorage;

/**
 * desc: 登录界面 (the launcher). With a stored login it goes straight on to MainActivity.
 */
public class LoginActivity extends BaseMvpActivity<LoginView, LoginPresenter> implements LoginView,
        View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView forgetPwdView;

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored login is what SettingActivity.onLogoutSuccess clears.
        if (AppPrefs.getInstance().getBoolean("islogin", false)
                && !TextUtils.isEmpty(AppPrefs.getInstance().getSession())
                && ZjmApplication.getInstance().getRole() != null) {
            // finish drops this screen so Back from the main screen doesn't return here. The
            // return keeps setContentView from running for a closing screen.
            ActivityUtils.startActivity(this, MainActivity.class);
            finish();
            return;
        }
        hideToolBarTitle();
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void findWidgets() {
        accountEdit = findView(R.id.login_account);
        passwordEdit = findView(R.id.login_password);
        loginButton = findView(R.id.login_button);
        forgetPwdView = findView(R.id.login_forget_pwd);
    }

    @Override
    protected void initComponent() {
        // Both fields hold what the last successful login stored; on first run each is the empty
        // string.
        accountEdit.setText(AppPrefs.getInstance().getAccountId());
        passwordEdit.setText(AppPrefs.getInstance().getPassword());
    }

    @Override
    protected void initListener() {
        super.initListener();
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // The account is trimmed but the password is not.
            presenter.login(this, accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
        } else if (view == forgetPwdView) {
            ActivityUtils.startActivity(this, ForgetPwdActivity.class);
        }
    }

    /**
     * Stores the session, the account and the LoginBean with one default role (the first, when the
     * server marks none), then opens the main screen.
     */
    @Override
    public void onLoginSuccess(LoginBean loginbean) {
        Role defaultRole = null;
        // Takes the first role flagged 1. With flags 0, 1, 1 the second role wins.
        for (Role item : loginbean.getItems()) {
            if (item.getIsDefault() == 1) {
                defaultRole = item;
                break;
            }
        }
        if (defaultRole == null) {
            // With an empty items list this throws before anything is stored.
            defaultRole = loginbean.getItems().get(0);
            // This changes the role inside loginbean, so the bean saved next carries the mark.
            defaultRole.setIsDefault(1);
        }
        // A failed save is only logged. The session and role are still set and the main screen
        // still opens.
        try {
            LoginStorage.saveLoginBean(this, loginbean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.getInstance().setSession(loginbean.getSession());
        AppPrefs.getInstance().setBoolean("islogin", true);
        // Stored so initComponent can prefill the form next time.
        AppPrefs.getInstance().setAccountId(accountEdit.getText().toString().trim());
        AppPrefs.getInstance().setPassword(passwordEdit.getText().toString());
        // This role is what onCreate's third check looks for on later launches.
        ZjmApplication.getInstance().setRole(defaultRole);
        ActivityUtils.startActivity(this, MainActivity.class);
        finish();
    }
}
