/*
 * Shows the personal centre: name, class, album label and avatar taken from the current role, plus
 * rows that open profile, album, role switching and settings. For users whose type is not 2,
 * loadClassNames fetches the class list from AccountApi and joins the names into classNames. That
 * string is shown on screen and passed to PersonDetailInfoActivity. A BroadcastReceiver registered
 * in onCreateView and unregistered in onDestroy reloads the avatar whenever an "UPDATE_HEAD_URL"
 * broadcast carries a new thumbnail URL.
 */
package cn.torsalio.kindergarten.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.base.BaseFragment;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.bean.ClassList;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.KidsAlumbActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.ui.usercenter.changerole.SelectRoleActivity;
import cn.torsalio.kindergarten.ui.usercenter.personinfo.PersonDetailInfoActivity;
import cn.torsalio.kindergarten.ui.usercenter.setting.SettingActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.LoginStorage;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MineFragment";
    private RelativeLayout profileLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout changeRoleLayout;
    private TextView nameView, classNameView, albumTextView;
    private ImageView avatarView;

    //更新头像广播
    private HeadUrlReceiver headReceiver;
    /**
     * Holds the joined class names once loadClassNames succeeds. It stays empty for type-2 users
     * and until the request returns.
     */
    private String classNames = "";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // register only once; onDestroy unregisters it a single time
        if (headReceiver == null) {
            headReceiver = new HeadUrlReceiver();
            IntentFilter filter = new IntentFilter("UPDATE_HEAD_URL");
            getActivity().registerReceiver(headReceiver, filter);
        }

        // The view is inflated only once. On later calls it is detached from its previous parent
        // first, because an Android view can have only one parent and adding it to the new
        // container would otherwise fail.
        if(rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_mine,
                    null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if(parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration guarded by the null check in onCreateView.
        getActivity().unregisterReceiver(headReceiver);
    }

    protected void findWidgets() {
        profileLayout = (RelativeLayout) findView(R.id.rv_mecenter);
        albumLayout = (RelativeLayout) findView(R.id.rl_item_album);
        changeRoleLayout = (RelativeLayout) findView(R.id.rl_item_changerole);
        settingLayout = (RelativeLayout) findView(R.id.rl_item_setting);
        nameView = (TextView) findView(R.id.tv_name);
        classNameView = (TextView) findView(R.id.tv_classname);
        avatarView = (ImageView) findView(R.id.me_avater);
        albumTextView = (TextView) findView(R.id.item_album_text);
    }

    protected void initComponent() {

        // With no role, every view keeps its layout default. Type 2 takes its class name straight
        // from the role and gets the baby album label. Other types get the personal album label
        // and have their class names fetched from the server.
        if (role != null) {
            nameView.setText(role.getUserName());
            if (2 == role.getUserType()) {
                classNameView.setText(role.getClassName());
                albumTextView.setText(R.string.baby_album);
            } else {
                albumTextView.setText(R.string.my_album);
                loadClassNames();
            }

            // A blank thumbnail URL skips Picasso and shows the default avatar. Otherwise the
            // image is cropped to a circle by CircleTransform.
            if (!StringUtils.isBlank(role.getAvatarThumb())) {
                Picasso.with(activity).load(role.getAvatarThumb())
                        .placeholder(R.mipmap.default_avater)
                        .error(R.mipmap.default_avater)
                        .transform(new CircleTransform())
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.default_avater);
            }

        }

    }

    protected void initListener() {
        super.initListener();
        profileLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        changeRoleLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rv_mecenter:
                // Passes whatever classNames holds at the moment of the tap, which is empty if the
                // class request has not yet finished.
                ActivityUtils.startActivityWithString(activity, PersonDetailInfoActivity.class, "classes", classNames);
                break;
            case R.id.rl_item_album:
                ActivityUtils.startActivity(activity, KidsAlumbActivity.class);
                break;
            case R.id.rl_item_changerole:
                try {
                    // Exactly one login item shows a toast and opens nothing. If loading the login
                    // data throws, the exception is printed and no screen opens.
                    if (LoginStorage.loadLoginBean(context).getItems().size() == 1) {
                        ToastUtils.showToast(context, "您只有一个角色...");
                        break;
                    } else {
                        ActivityUtils.startActivity(activity, SelectRoleActivity.class);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.rl_item_setting:
                ActivityUtils.startActivity(activity, SettingActivity.class);
                break;
        }
    }

    public void loadClassNames() {

        // The dialog is closed in both the success and failure callbacks.
        showDialog(context, context.getString(R.string.load_ing));
        // The empty braces create an anonymous subclass, so the ClassList type argument stays in
        // its class signature at runtime.
        AccountApi.getInstance().getUserInfo(context, new OkCallback(new OkJsonParser<ClassList>() {
        }) {

            @Override
            public void onSuccess(int tag, Object info) {
                showClassList(tag, (ClassList) info);
            }

            public void showClassList(int tag, ClassList classList) {
                closeDialog();
                // State 1 means success. Any other state shows the server's message and leaves
                // classNames unchanged.
                if (classList.getState() == 1) {
                    StringBuilder classes = new StringBuilder();
                    ArrayList<ClassBean> classBeans = classList.getItems();
                    int classCount = classBeans.size();
                    // Joins the names with ", " and no trailing separator. For example, A, B and C
                    // become "A, B, C", a single class becomes just its name, and an empty list
                    // gives "".
                    for (int i = 0; i < classCount; i++) {
                        if (i != classCount - 1) {
                            classes.append(classBeans.get(i).getClassName()).append(", ");
                        } else {
                            classes.append(classBeans.get(i).getClassName());
                        }
                    }

                    classNames = classes.toString();
                    classNameView.setText(classNames);

                } else {
                    ToastUtils.showToast(context, classList.getMsg());
                }

            }

            @Override
            public void onFailure(Throwable e) {
                closeDialog();
                ToastUtils.showToastById(context, R.string.toast_request_fail);
            }
        });
    }

    /**
     * Inner class, so it can reach the fragment's activity and avatarView to replace the avatar in
     * place.
     */
    class HeadUrlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_HEAD_URL")) {
                Bundle extras = intent.getExtras();
                String srcUrl = extras.getString("NEW_HEAD_IMAGE_THUMB");
                // A blank URL is ignored, so the current avatar stays on screen.
                if (!StringUtils.isBlank(srcUrl)) {
                    Picasso.with(activity)
                            .load(srcUrl)
                            .placeholder(R.mipmap.default_avater)
                            .error(R.mipmap.default_avater)
                            .transform(new CircleTransform())
                            .into(avatarView);
                }
            }
        }
    }
}
