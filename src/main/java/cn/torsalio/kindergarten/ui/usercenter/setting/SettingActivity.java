/*
 * Settings screen that toggles new-message alerts, opens password, about and cache-clearing
 * screens, and logs the user out through SettingPresenter after a confirm dialog. Logout can also
 * be started by a "DO_LOGOUT_ACTION" broadcast, which skips the dialog; either way the presenter
 * calls onLogoutSuccess, which wipes saved session state and returns to the login screen. A hidden
 * tap counter on the right title text copies crash logs into the crash directory.
 */
package cn.torsalio.kindergarten.ui.usercenter.setting;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.AppManager;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.ui.usercenter.about.AboutHeEduActivity;
import cn.torsalio.kindergarten.ui.usercenter.login.LoginActivity;
import cn.torsalio.kindergarten.ui.usercenter.modifypwd.ModifyPwdActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.LoginStorage;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.ConfirmDialog;

import java.io.File;
import java.io.IOException;

/**
 * 设置
 */
public class SettingActivity extends BaseMvpActivity implements View.OnClickListener, SettingView {

    private static final String TAG = "SettingActivity";

    private RelativeLayout newMsgLayout;
    private CheckBox newMsgCheckBox;
    private TextView cleanCacheView;
    private TextView logoutView;
    private RelativeLayout modifyPwdLayout;
    private RelativeLayout aboutLayout;
    /**
     * Counts quick taps on the right title text; only clickHandler changes it, apart from the
     * reset just before an export.
     */
    private int clickCount = 0;

    private LogoutReceiver logoutReceiver;

    @Override
    public BasePresenter createPresenter() {
        return newSettingPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The receiver lives from here until onDestroy unregisters it, so the broadcast triggers
        // logout only while this screen exists.
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter("DO_LOGOUT_ACTION");
        registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(logoutReceiver);
    }

    public SettingPresenter newSettingPresenter() {
        return new SettingPresenter();
    }

    @Override
    protected void findWidgets() {
        newMsgLayout = (RelativeLayout) findViewById(R.id.setting_new_msg_layout);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.setting_modify_psw_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_he_edu_layout);
        cleanCacheView = (TextView) findViewById(R.id.setting_clean_cache_tv);
        logoutView = (TextView) findViewById(R.id.setting_logout_tv);
        newMsgCheckBox = (CheckBox) findViewById(R.id.setting_new_msg_checkbox);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The right title text is made visible only to serve as the hidden trigger for the
        // crash-log export.
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        newMsgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes the switch in the background, and each change is stored in the
                // current user's own file.
                messageSettings().edit().putBoolean("message", isChecked).apply();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_modify_psw_layout:    //修改密码
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.setting_about_he_edu_layout:  //关于
                startActivity(new Intent(this, AboutHeEduActivity.class));
                break;
            case R.id.setting_clean_cache_tv:       //清除缓存
                ActivityUtils.startActivity(this, ClearDataActivity.class);
                break;
            case R.id.setting_logout_tv:            //退出登录
                final ConfirmDialog dialog = ConfirmDialog.create(this).
                        build();
                dialog.show("\u786e\u8ba4\u9000\u51fa" + getResources().getString(R.string.app_name) + "\u5417\uff1f", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void okListener() {
                        dialog.dismiss();
                        ((SettingPresenter) presenter).logout(mContext);
                    }

                    @Override
                    public void cancelListener() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_right_text:                //导出crash日志
                // Each tap adds one through message 0 and re-arms message 1, which resets the
                // count after 800 ms. Example: five taps, each within 800 ms of the last, bring
                // the count to 5, and a sixth tap then exports and starts over from 0.
                if (clickCount >= 5) {
                    clickCount = 0;
                    exportCrashLog();
                } else {
                    if (clickHandler.hasMessages(1)) {
                        clickHandler.removeMessages(1);
                    }
                    clickHandler.sendEmptyMessage(0);
                    clickHandler.sendEmptyMessageDelayed(1, 800);
                }
                break;
        }
    }

    @Override
    public void showLogoutLoading(String msg) {
        // The msg argument is not shown here; a fixed text is used in its place.
        showDialog("\u6b63\u5728\u9000\u51fa\u767b\u5f55...");
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }


    @Override
    protected void initComponent() {
        title.setText(R.string.setting);
        // When no value has been stored yet, the switch starts unchecked.
        newMsgCheckBox.setChecked(messageSettings().getBoolean("message", false));
    }

    /**
     * The current user's new-message switch, in the file that LoadDataService.isMessageEnabled reads.
     */
    private SharedPreferences messageSettings() {
        // The file name joins user id, user type and a fixed suffix, so an id "42" with type 1
        // gives "42_1_message.xml".
        return getSharedPreferences(role.getUserId() + "_" + role.getUserType() + "_" + "message.xml", Context.MODE_PRIVATE);
    }

    @Override
    protected void getIntentData() {

    }

    /**
     * 导出crash日志
     */
    private void exportCrashLog() {
        LogUtils.log(TAG, "Enter exportCrashLog");
        try {
            // Only files directly in the app's files directory whose names contain both "crash-"
            // and ".log" are copied into the crash directory under the same name.
            String dirPath = FileCacheUtils.getCrashDir(mContext) + File.separator;
            File appDir = new File(mContext.getFilesDir().getAbsolutePath());
            File[] fileArray = appDir.listFiles();
            for (File f : fileArray) {
                if ((f.isFile())
                        && (f.getName().indexOf("crash-") >= 0)
                        && (f.getName().indexOf(".log") >= 0)) {
                    // 复制文件
                    FileCacheUtils.copyFile(f.getAbsolutePath(), dirPath + f.getName());
                    LogUtils.log(TAG, "\u5bfc\u51fa\u672a\u4e0a\u4f20\u7684log path = " + f.getName());
                }
            }
        } catch (IOException ioException) {
            LogUtils.log(TAG, "IOException:" + "\u5bfc\u51falog\u51fa\u9519 = " + ioException.getMessage());
        }
        LogUtils.log(TAG, "Exit exportCrashLog");
    }

    @Override
    public void onLogoutSuccess() {
        // The login flag and session are cleared before the wider clear() below.
        AppPrefs.getInstance().setBoolean("islogin", false);
        AppPrefs.getInstance().setSession("");

        // Account id and password are read before clear() and written back after it, so they come
        // through logout unchanged. Moving these reads below clear() would change that.
        String accountId = AppPrefs.getInstance().getAccountId();
        String psw = AppPrefs.getInstance().getPassword();

        AppPrefs.getInstance().clear();

        // The role and the stored login bean are cleared, so no user is left signed in.
        ZjmApplication.getInstance().setRole(null);
        try {
            LoginStorage.saveLoginBean(mContext, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppPrefs.getInstance().setAccountId(accountId);
        AppPrefs.getInstance().setPassword(psw);

        // The flag keyed by the app_version string is reset to false after clear(), along with the
        // cached contacts.
        AppPrefs.getInstance().setBoolean(mContext.getResources()
                .getString(R.string.app_version), false);
        ZjmApplication.getInstance().contactsLoaded.clear();
        AppHelper.logout();

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The notification id comes from the intent that started this screen, and is 0 when the
        // extra is missing.
        int id = getIntent().getIntExtra("id", 0);
        notificationManager.cancel(id);
        // The open activities are cleared before the login screen starts, so the new screen is
        // left on its own.
        AppManager.getInstance().clearActivities();
        ActivityUtils.startActivity(this, LoginActivity.class);
    }

    /**
     * Unlike the logout row, this path calls the presenter directly, without a confirm dialog.
     */
    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DO_LOGOUT_ACTION")) {
                ((SettingPresenter) presenter).logout(context);
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the one that
     * builds the activity, so clickCount changes only on that thread. Message 0 counts a tap and
     * message 1 resets the count.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    clickCount++;
                    break;
                case 1:
                    clickCount = 0;
                    break;
            }
        }

    }
            ;
}
