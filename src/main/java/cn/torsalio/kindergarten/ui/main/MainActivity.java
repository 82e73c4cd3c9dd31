package cn.torsalio.kindergarten.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.PermissionsActivity;
import cn.torsalio.kindergarten.base.PermissionsChecker;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.AppManager;
import cn.torsalio.kindergarten.bean.CheckVersionBean;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.MsgServiceConnBean;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.mqttservice.APKDownloadService;
import cn.torsalio.kindergarten.ui.homelandcircle.HomePageFragment;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.FragmentTabHost;
import cn.torsalio.kindergarten.widget.ConfirmDialog;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 主界面，通过FragmentTabHost显示各Tab对应的Fragment
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 0;

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * 各Tab对应的fragment
     */
    public static Class[] tabFragments = {
            HomePageFragment.class,
            ContactsFragment.class,
            MessageFragment.class,
            MineFragment.class
    };

    /**
     * 标题
     */
    private String[] tabTitles = {"幼儿园", "通讯录", "消息", "我"};

    /**
     * ICON，注意和fragment对应
     */
    private int[] tabIcons = {
            R.drawable.home_tab,
            R.drawable.contact_tab,
            R.drawable.msg_tab,
            R.drawable.mine_tab};

    /**
     * 未读消息条数
     */
    private TextView unreadCountView;
    private LayoutInflater inflater;

    @Override
    protected void findWidgets() {
    }

    @Override
    protected void initComponent() {
    }

    @Override
    protected void getIntentData() {
    }

    private ArrayList<SendGroupsMsgBean> newMessages = new ArrayList<SendGroupsMsgBean>();

    @Override
    protected void onResume() {
        super.onResume();
        newMessages = SendGroupMsgDao.getInstance(this).queryNewMessageList(0);
        int count = 0;
        for (SendGroupsMsgBean msgBean : newMessages) {
            count += Integer.parseInt(msgBean.getUnreadcount());
        }
        if (count > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            if (count >= 100) {
                unreadCountView.setText("99+");
            } else {
                unreadCountView.setText(count + "");
            }
        } else {
            unreadCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        //注册EventBus
        EventBus.getDefault().register(this);

        if (new PermissionsChecker(this).lacksAnyPermission(PERMISSIONS)) {
            requestPermissions();
        }

        hideToolBarTitle();//不需要ToolBar
        setContentView(R.layout.activity_main);
        initTabs();
        checkVersion();
    }

    private void requestPermissions() {
        PermissionsActivity.request(this, REQUEST_CODE_PERMISSIONS, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSIONS && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void initTabs() {
        inflater = LayoutInflater.from(this);
        String session = AppPrefs.getInstance().getSession();
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        Bundle bundle = new Bundle();
        tabHost.addTab(tabHost.newTabSpec("HomePageFragment").
                setIndicator(createTabView(0)), tabFragments[0], bundle);
        tabHost.addTab(tabHost.newTabSpec("ContactsFragment").
                setIndicator(createTabView(1)), tabFragments[1], bundle);
        tabHost.addTab(tabHost.newTabSpec("MessageFragment").
                setIndicator(createTabView(2)), tabFragments[2], bundle);
        tabHost.addTab(tabHost.newTabSpec("MineFragment").
                setIndicator(createTabView(3)), tabFragments[3], new Bundle());
        tabHost.getTabWidget().setDividerDrawable(R.color.transparent); //去掉tab间分割线
        if (!TextUtils.isEmpty(session)) {
            AccountApi.getInstance().reportDt(mContext, "0", new OkCallback<MsgServiceConnBean>(new OkJsonParser<MsgServiceConnBean>() {
            }) {
                @Override
                public void onSuccess(int code, MsgServiceConnBean msgServiceConnBean) {
                    handlerServiceConn(code, msgServiceConnBean);
                }

                public void handlerServiceConn(int code, MsgServiceConnBean bean) {
                    if (bean.getState() == 1 && !TextUtils.isEmpty(bean.getHost())) {
                        ZjmApplication.setMsgServiceConnBean(bean);
                        AppPrefs.getInstance().setString("host", bean.getHost());
                        AppPrefs.getInstance().setString("port", bean.getPort());
                        AppPrefs.getInstance().setString("domain", bean.getDomain());
                        AppPrefs.getInstance().setString("account", bean.getAccount());
                        AppPrefs.getInstance().setString("pwd", bean.getPwd());
                        AppPrefs.getInstance().setString("clientId", bean.getClientId());
                        AppPrefs.getInstance().setString("token", bean.getToken());
                        AppPrefs.getInstance().setString("isrunnservice", "1");
                        startImService();
                    } else
                        ToastUtils.showToast(mContext, bean.getMsg());
                }

                @Override
                public void onFailure(Throwable e) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_request_fail));
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void startImService() {
        MsgServiceConnBean connBean = ZjmApplication.getMsgServiceConnBean();
        IMConfiguration configuration = new IMConfiguration();
        configuration.setAccountArea(connBean.getAccount());
        configuration.setAccountPassword(connBean.getPwd());
        configuration.setAccountId(connBean.getClientId());
        configuration.setAccountToken(connBean.getToken());
        configuration.setImHost(connBean.getHost());
        configuration.setImPort(Integer.parseInt(connBean.getPort() == null ? "0" : connBean.getPort()));
        configuration.setImApiHost(connBean.getDomain());
        ZjmApplication.startImService(configuration);
        ZjmApplication.setServiceReady(true);
        AppPrefs.getInstance().setString("isrunnservice", "1");
    }

    private View createTabView(int position) {
        View view = inflater.inflate(R.layout.tab_item_view, null);
        ImageView ivTabIcon = (ImageView) view.findViewById(R.id.iv_tabicon);
        TextView tvTabTitle = (TextView) view.findViewById(R.id.tv_tabname);
        if (position == 2) {
            unreadCountView = (TextView) view.findViewById(R.id.tv_new_msg_count);
        }
        ivTabIcon.setImageResource(tabIcons[position]);
        tvTabTitle.setText(tabTitles[position]);
        return view;
    }

    private void checkVersion() {
        AccountApi.getInstance().checkAppVersion(this,
                getString(R.string.app_version), new OkCallback<CheckVersionBean>(new OkJsonParser<CheckVersionBean>() {
                }) {

                    @Override
                    public void onSuccess(int code, CheckVersionBean checkVersionBean) {
                        handlerVersion(code, checkVersionBean);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }

                    public void handlerVersion(int code, final CheckVersionBean versionBean) {
                        if (versionBean.isHasNew()) {
                            final ConfirmDialog dialog = ConfirmDialog.create(MainActivity.this).build();
                            if (versionBean.getIsHardUpgrade() == 1) {//是否是强制升级  硬升级
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.showDialog(versionBean.getUpdateMsg(), "立即更新", new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void cancelListener() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void okListener() {
                                        dialog.dismiss();
                                        Intent intent = new Intent(mContext, APKDownloadService.class);
                                        intent.putExtra("downloadUrl", versionBean.getDownUrl());
                                        intent.putExtra("apkName", getString(R.string.app_name));
                                        startService(intent);
                                        AppManager.getInstance().finishAll();
                                    }
                                });
                            } else {//软升级即选择式升级
                                dialog.showDialog(versionBean.getUpdateMsg(), "以后再说", "立即更新", new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void cancelListener() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void okListener() {
                                        dialog.dismiss();
                                        Intent intent = new Intent(mContext, APKDownloadService.class);
                                        intent.putExtra("downloadUrl", versionBean.getDownUrl());
                                        intent.putExtra("apkName", getString(R.string.app_name));
                                        startService(intent);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private long lastBackPressTime = 0;

    /**
     * 两秒内连按两次返回键时回到桌面，而不是退出应用。
     *
     * @param event The key event.
     * @return boolean Return true if this event was consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && AppManager.getInstance().getTopActivity() != null) {
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                ToastUtils.showToast(getApplicationContext(), "再按一次,退出应用");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(false);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                result = true;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * 更新消息数量
     */
    public void onEventMainThread(Event.ItemListEvent msgEvent) {
        newMessages = SendGroupMsgDao.getInstance(this).queryNewMessageList(0);
        int count = 0;
        for (SendGroupsMsgBean msgBean : newMessages) {
            count += Integer.parseInt(msgBean.getUnreadcount());
        }
        if (count > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            if (count >= 100) {
                unreadCountView.setText("99+");
            } else {
                unreadCountView.setText(count + "");
            }
        } else {
            unreadCountView.setVisibility(View.INVISIBLE);
        }

    }

}
