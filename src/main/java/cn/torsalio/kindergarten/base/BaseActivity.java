/*
 * Base screen for activities: onCreate installs a shared frame layout (toolbar plus an empty
 * content container) and binds its widgets, and a later setContentView call from the subclass puts
 * the subclass layout into that container and then runs the subclass setup hooks in a fixed order.
 * Role and session go into the saved-state bundle and are pushed back into AppPrefs and the
 * application object when the activity is recreated. Back handling and destruction dismiss the
 * shared DialogUtils dialog, and destruction also cancels HttpManager requests for this context
 * and unregisters from AppManager. A touch that starts outside a focused EditText hides the soft
 * keyboard.
 */
package cn.torsalio.kindergarten.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static pointer to the most recently created BaseActivity; each onCreate overwrites it and
     * nothing shown here resets it.
     */
    public static BaseActivity instance = null;
    public Context mContext;
    public TextView title;
    public TextView tv_right_text;
    public ImageView image_back;
    public ImageView image_right;
    public Role role;
    /**
     * Filled from ScreenUtils in onCreate; isShouldHideInput uses screenWidth as the right edge of
     * an EditText's hit box.
     */
    protected int screenWidth;
    protected int screenHeight;
    public Toolbar rl_common_title;
    public LinearLayout base_content;
    /**
     * Holds only the session read back from a saved-state bundle; saving reads the live value from
     * AppPrefs instead.
     */
    private String session;

    protected abstract void getIntentData();

    protected abstract void findWidgets();
    protected abstract void initComponent();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version = Build.VERSION.SDK_INT;
        instance = this;
        // On KitKat and later the status bar is made translucent, so the window content is laid
        // out behind it.
        if (version >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Restoring here, before init(), matters because init() copies the role from the
        // application object, so it must already hold the restored role.
        if (savedInstanceState != null) {
            role = (Role) savedInstanceState.getSerializable("role");
            session = savedInstanceState.getString("session");
            AppPrefs.getInstance().setSession(session);
            ((ZjmApplication) getApplication()).setRole(role);
        }
        mContext = this;
        AppManager.getInstance().register(this);
        screenWidth = ScreenUtils.getScreenWidth(mContext);
        screenHeight = ScreenUtils.getScreenHeight(mContext);
        // Calls the superclass version directly so the frame layout is installed without running
        // the setup hooks; the hooks run only when the subclass calls setContentView with its own
        // layout.
        super.setContentView(R.layout.activity_base_layout);
        init();
    }

    private  void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title is shown in tv_common_title, not as the bar's own title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The session is read from AppPrefs at save time rather than from the field, so it reflects
     * any login since the last restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("role",role);
        outState.putString("session", AppPrefs.getInstance().getSession());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            role = (Role) savedInstanceState.getSerializable("role");
            session = savedInstanceState.getString("session");
            AppPrefs.getInstance().setSession(session);
            ((ZjmApplication) getApplication()).setRole(role);
        }
    }
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped; MATCH_PARENT is
        // set in both directions instead.
        View contentView = inflater.inflate(layoutResID, null);
        contentView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // When the frame has no base_content the subclass view is not attached, but the hooks
        // below still run.
        if(base_content!=null) {
            base_content.addView(contentView);
        }

        initToolbar();
        getIntentData();
        findWidgets();
        initComponent();
        initListener();
        initHandler();
        asyncRetrive();
    }

    /**
     * Hides the whole toolbar, not only its title text; valid only after init() has bound
     * rl_common_title.
     */
    public void hideToolBarTitle(){
        rl_common_title.setVisibility(View.GONE);
    }
    /**
     * Runs in onCreate right after the frame layout is set, so these lookups find the shared
     * toolbar and container rather than subclass views.
     */
    private void init() {
        rl_common_title = (Toolbar) findViewById(R.id.toolbar);
        image_back = (ImageView) this.findViewById(R.id.image_back);
        image_right= (ImageView) this.findViewById(R.id.common_right);
        title = (TextView) this.findViewById(R.id.tv_common_title);
        tv_right_text = (TextView) this.findViewById(R.id.tv_right_text);
        base_content = (LinearLayout) findViewById(R.id.base_content);
        role=ZjmApplication.getInstance().getRole();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(DialogUtils.isShowing()) {
            DialogUtils.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpManager.getInstance().cancel(mContext);
        closeDialog();
        AppManager.getInstance().unregister(this);
    }

    /**
     * Unchecked cast: if the view is not of the caller's type, the ClassCastException is thrown
     * where the result is assigned, not here.
     */
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Empty hooks that setContentView runs after initComponent; subclasses override only the ones
     * they need.
     */
    protected void initListener() {
    }
    protected void initHandler() {
    }
    protected void asyncRetrive(){
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (DialogUtils.isShowing()) {
                DialogUtils.dismiss();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void showDialog(String msg) {
        // After showing, the dialog is made cancelable so the user can close it.
        DialogUtils.show(this, msg);
        DialogUtils.setCancelable(true);
    }

    public void closeDialog() {
        DialogUtils.dismiss();
    }

    // The BaseView calls, so each screen that implements a view overrides only what it shows
    // differently.
    public void showLoading(String message) {
        showDialog(message);
    }

    public void hideLoading() {
        closeDialog();
    }

    public void showToast(String message) {
        ToastUtils.showToast(this, message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showError(String message) {
        showToast(message);
    }
    /**
     * 返回上个Activity
     * @param v
     */
    public void back(View v){
        finish();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // 隐藏输入键盘
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }



    /*
     * 焦点在输入框且点击落在输入框区域之外时返回true
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int right = screenWidth;
            int bottom = top + v.getHeight();
            if (ev.getRawX() > left && ev.getRawX() < right && ev.getRawY() > top && ev.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 收起键盘
     *
     */
    protected void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
