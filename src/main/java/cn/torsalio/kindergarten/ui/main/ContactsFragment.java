package cn.torsalio.kindergarten.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.api.ContactApi;
import cn.torsalio.kindergarten.thread.ThreadPoolManager;
import cn.torsalio.kindergarten.thread.Task;
import cn.torsalio.kindergarten.base.BaseFragment;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.ui.contact.GroupContactFragment;
import cn.torsalio.kindergarten.ui.contact.ParentContactFragment;
import cn.torsalio.kindergarten.ui.contact.SearchContactActivity;
import cn.torsalio.kindergarten.ui.contact.TeacherContactFragment;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.SearchEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = "ContactsFragment";
    private TextView titleView;
    private ImageView backButton;
    private ImageView rightButton;

    private ViewPager viewPager;

    private TabLayout tabLayout;
    private SearchEditText searchEdit;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ParentContactFragment parentFragment;
    private GroupContactFragment groupFragment;
    private TeacherContactFragment teacherFragment;

    @Override
    protected void findWidgets() {
        titleView = (TextView) findView(R.id.tv_common_title);
        backButton = (ImageView) findView(R.id.image_back);
        rightButton = (ImageView) findView(R.id.common_right);
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        searchEdit = (SearchEditText) findView(R.id.contacts_search_edit);
        // The view is made again on each visit of the tab; the pages are made once and kept by the child manager.
        if (!fragmentList.isEmpty()) {
            return;
        }
        parentFragment = new ParentContactFragment();
        groupFragment = new GroupContactFragment();
        teacherFragment = new TeacherContactFragment();
        fragmentList.add(parentFragment);
        fragmentList.add(teacherFragment);
        fragmentList.add(groupFragment);
    }

    @Override
    protected void initComponent() {
        titleView.setText("通讯录");
        backButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.group_refresh);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initListener() {
        super.initListener();
        rightButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String day = AppPrefs.getInstance().getString("refresh_contact_day", "");
        boolean isRefresh = AppPrefs.getInstance().getBoolean("is_refresh_contact", false);
        if (isRefresh) {
            refreshContacts();
        } else {
            //同一天第一次打开通讯录的时候，去服务器获取通讯录列表数据，
            // 从服务器更新的数据直接覆盖本地数据库的数据。之后这一天的其他打开操作就不再更新通讯录操作。

            if (!day.equals(DateUtils.format(new Date(), "yyyy-MM-dd"))) {
                refreshContacts();
            } else {
                if (ZjmApplication.getInstance().contactsLoaded.get(role.getUserId(), 0) == 0) {
                    refreshContacts();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_edit:
                startActivity(new Intent(activity, SearchContactActivity.class));
                break;
            case R.id.common_right:
                refreshContacts();
                break;
        }
    }





    private void refreshContacts() {
        DialogUtils.showDialog(activity, getString(R.string.load_contact_ing));
        DialogUtils.setCancelable(false);
        Task task = new Task<Object>("task_refresh_contact") {
            @Override
            public void doTask(Object obj) {
                ContactsBean contactsBean = ContactApi.getInstance().fetchContacts(System.currentTimeMillis(), 1, context);
                if (contactsBean != null) {
                    contactsBean.setUserId(role.getUserId());
                    try {
                        ContactsDBHelper.getInstance(context).insertContactsInfo(contactsBean);
                        AppPrefs.getInstance().setString("refresh_contact_day", DateUtils.format(new Date(), "yyyy-MM-dd"));
                        AppPrefs.getInstance().setBoolean("is_refresh_contact", false);
                        ZjmApplication.getInstance().contactsLoaded.put(role.getUserId(), 1);
                        ZjmApplication.setContactsGroups(ContactsDBHelper.getInstance(context).queryAllGroups());
                        handler.sendEmptyMessage(1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        };
        ThreadPoolManager.getInstance().executeShort(task);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                closeDialog();
                if (parentFragment.isAdded()) parentFragment.loadGroups();
                if (teacherFragment.isAdded()) teacherFragment.loadGroups();
                if (groupFragment.isAdded()) groupFragment.loadGroups();
                ToastUtils.showToast(context, "更新通讯录成功");
            } else if (msg.what == 2) {
                closeDialog();
                ToastUtils.showToast(context, "请求通讯录数据失败,请稍后再试!");
            }
        }
    };

    /**
     * 自定义fragmentPagerAdapter
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;
        private String[] titles = {"家长", "教师", "班群"};

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentArrayList) {
            super(fm);
            fragments = fragmentArrayList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }


}
