/*
 * Lists the roles held in the stored login data and lets the user switch to one of them.
 * initComponent reads the current role from ZjmApplication and the login data from LoginStorage,
 * then fills the adapter, which marks the row matching the current role. A click shows a progress
 * dialog and starts a worker thread that sets the chosen role on the application, flags it as
 * default in the stored login data, calls AppHelper.logout(), pauses, and then restarts
 * MainActivity and closes this screen. The fields role, roles and loginBean are shared by the
 * adapter, the click path and the storage helpers.
 */
package cn.torsalio.kindergarten.ui.usercenter.changerole;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.LoginStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * @desription 切换角色
 */
public class SelectRoleActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Stays null if loading fails; markRoleDefault and markFirstRoleDefault then do nothing.
     */
    private LoginBean loginBean;
    /**
     * The role the adapter compares each row against; selectRole replaces it with the clicked
     * entry.
     */
    private Role role;
    private ListView roleListView;
    private Handler handler;
    private List<Role> roles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
    }

    @Override
    protected void findWidgets() {
        roleListView=findView(R.id.listview_role);
        title.setText("切换角色");
    }

    @Override
    protected void initComponent() {
        ItemListAdapter<Role> itemListAdapter = new ItemListAdapter<Role>(mContext, R.layout.setting_changerole_layout) {
            @Override
            public void bindView(ViewHolder holder, Role item, int position) {
                // Every branch below reassigns id, so this starting value is never used for the
                // icon.
                int id = R.mipmap.icon_parent;
                if(!TextUtils.isEmpty(item.getAvatarThumb()))
                    holder.loadImage(R.id.iv_role,item.getAvatarThumb(),R.mipmap.default_avater
                            ,R.mipmap.default_avater);
                else
                    holder.setImageResource(R.id.iv_role,R.mipmap.default_avater);
                holder.setText(R.id.tv_parent_name, item.getUserName());
                // Type 1 gets the teacher icon and type 2 the parent icon; any other type passes 0
                // as the resource id.
                if(item.getUserType() == 1){
                    id = R.mipmap.icon_teacher;
                }else if(item.getUserType() ==  2 || item.getUserType() == 2){
                    id = R.mipmap.icon_parent;
                }else{
                    id = 0;
                }
                holder.setImageResource(R.id.iv_user_type, id);
                holder.setText(R.id.tv_class_name, item.getClassName());
                holder.setText(R.id.tv_school_name, item.getSchoolName());
                LinearLayout selectRole = (LinearLayout) holder.findView(R.id.select_role);
                // A row is marked only when both user id and user type equal the current role's,
                // so the same user id under a different type stays unmarked.
                if(role != null && item.getUserId() == role.getUserId() && item.getUserType() == role.getUserType()) {
                    selectRole.setVisibility(View.VISIBLE);
                    return;
                }else{
                    selectRole.setVisibility(View.GONE);
                }
            }
        };
        roleListView.setAdapter(itemListAdapter);
        // Read before setItems below, so the first binding already compares rows against the
        // current role.
        role = ZjmApplication.getInstance().getRole();
        // A loading failure is only printed, which leaves loginBean null and the list empty.
        try {
            loginBean = LoginStorage.loadLoginBean(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Click positions index into roles, so the adapter must show exactly this list in this
        // order. Without stored login data the list is empty.
        roles = loginBean != null ? loginBean.getItems() : new ArrayList<Role>();
        itemListAdapter.setItems(roles);
        roleListView.setAdapter(itemListAdapter);
        roleListView.setOnItemClickListener(this);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1 leads back to the main screen; other messages are ignored.
                if(msg.what == 1){
                    returnToMain();
                }
            }
        };
    }

    /**
     * An empty or missing item list throws inside the try and is only printed, so nothing is
     * saved.
     */
    private void markFirstRoleDefault(){
        if(loginBean != null){
            try {
                loginBean.getItems().get(0).setIsDefault(1);
                LoginStorage.saveLoginBean(mContext, loginBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exactly one entry gets flag 1 and the rest get 0; position 2 of four entries gives 0, 0, 1,
     * 0. A position outside the list sets every flag to 0 before saving.
     */
    private void markRoleDefault(int position){
        try {
            if(loginBean != null && loginBean.getItems().size() >=1){
                for(int i=0; i<loginBean.getItems().size(); i++){
                    if(i == position){
                        loginBean.getItems().get(i).setIsDefault(1);
                    }else{
                        loginBean.getItems().get(i).setIsDefault(0);
                    }
                }
                LoginStorage.saveLoginBean(mContext, loginBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The dialog opens here on the click and is closed in returnToMain after the switch.
        showDialog("切换角色中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    selectRole(position);
                    // Waits 500 ms between switching the role and restarting the main screen.
                    Thread.sleep(500);
                    returnToMain();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Since roles came from loginBean.getItems(), the same position marks the matching stored
     * entry as default. The application's role is set before the default is saved and before
     * logout is called.
     */
    private void selectRole(int position){
        role = roles.get(position);
        ZjmApplication.getInstance().setRole(role);
        markRoleDefault(position);
        AppHelper.logout();
    }

    private void returnToMain(){
        // Clears the old role's MainActivity, so the app comes back only as the chosen role.
        ActivityUtils.startActivityClearTop(SelectRoleActivity.this, MainActivity.class);
        // Closes the dialog opened in onItemClick only after MainActivity has been started.
        closeDialog();
        finish();
    }
}
