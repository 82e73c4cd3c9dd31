/*
 * Hosts the contacts screen: a ViewPager with three tabs backed by the parent, teacher and class
 * group fragments, a search box that opens SearchContactActivity, and a refresh button. When the
 * screen opens, asyncRetrive reads stored prefs and a per-user loaded marker to decide whether to
 * download contacts. refreshContacts runs the download and the database write in a thread pool
 * task, then reports back through a main-thread Handler with message 1 or 2. On success the
 * handler asks each attached fragment to reload from the database.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.network.api.ContactApi;
import cn.torsalio.kindergarten.thread.Task;
import cn.torsalio.kindergarten.thread.ThreadPoolManager;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.SearchEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class GroupContactsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SearchEditText searchEdit;
    private ParentContactFragment parentFragment;
    private GroupContactFragment groupFragment;
    private TeacherContactFragment teacherFragment;
    /**
     * Order here sets the tab order and must line up with the titles array in
     * MyFragmentPagerAdapter: parent, teacher, group.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public static final String TAG_CONTACTS_FRAGMENT="ContactsFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_contacts);
    }


    @Override
    protected void findWidgets() {
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        searchEdit = (SearchEditText) findView(R.id.contacts_search_edit);

        // Kept in fields so the refresh handler can call loadGroups on the same instances the
        // pager was given.
        parentFragment = new ParentContactFragment();
        groupFragment = new GroupContactFragment();
        teacherFragment = new TeacherContactFragment();

        fragments.add(parentFragment);
        fragments.add(teacherFragment);
        fragments.add(groupFragment);
    }

    @Override
    protected void initComponent() {
        title.setText("通讯录");
        image_right.setVisibility(View.VISIBLE);
        // The right title-bar image works as the manual refresh button; its clicks reach
        // refreshContacts through onClick under the id common_right.
        image_right.setImageResource(R.drawable.group_refresh);
        MyFragmentPagerAdapter fPagerAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);

        viewPager.setAdapter(fPagerAdapter);

        // setupWithViewPager builds one tab per page and takes each label from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void getIntentData() {

    }

    /**
     * Decides whether to fetch when the screen opens. A pending refresh flag forces a fetch, and
     * so does a stored day that differs from today's "yyyy-MM-dd" text. The empty default never
     * matches, so the first visit always fetches. On the same day, it fetches only when this
     * user's contactsLoaded entry is 0 or missing. A successful fetch stores 1 there, so later visits that
     * day skip the fetch.
     */
    @Override
    protected void asyncRetrive() {
        String refreshDay = AppPrefs.getInstance().getString("refresh_contact_day", "");
        boolean refreshContact = AppPrefs.getInstance().getBoolean("is_refresh_contact", false);
        if (refreshContact) {
            refreshContacts();
        } else {
            if (!refreshDay.equals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"))) {
                refreshContacts();
            } else {
                // contactsLoaded is keyed by user id, so on the same day a different signed-in
                // user with no marker still triggers a fetch.
                if (ZjmApplication.getInstance().contactsLoaded.get(role.getUserId(), 0) == 0) {
                    refreshContacts();
                }
            }
        }


    }


    @Override
    protected void initListener() {
        super.initListener();
        image_right.setOnClickListener(this);
        // The search field takes clicks here; tapping it opens the search screen rather than
        // filtering this one.
        searchEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_edit:
                startActivity(new Intent(mContext, SearchContactActivity.class));
                break;
            case R.id.common_right:
                refreshContacts();
                break;
            default:
                break;
        }
    }


    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read by position, so it needs an entry for each of the three fragments, in the same
         * order as the list.
         */
        private String[] titles = {"家长", "教师", "班群"};
        ArrayList<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<Fragment> fragments) {
            super(fm);
            // Keeps a reference to the activity's list rather than a copy of it.
            this.fragments = fragments;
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

    // what 1: refresh succeeded, what 2: request or storing failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built on the main thread with no Looper argument, so messages sent
            // from the pool task are handled here on the UI thread, where views may be touched.
            if (msg.what == 1) {
                closeDialog();
                // isAdded skips fragments the pager has not attached; those run loadGroups from
                // their own initComponent instead.
                if (parentFragment.isAdded()) {
                    parentFragment.loadGroups();
                }
                if (teacherFragment.isAdded()) {
                    teacherFragment.loadGroups();
                }
                if (groupFragment.isAdded()) {
                    groupFragment.loadGroups();
                }
                ToastUtils.showToast(mContext, "更新通讯录成功");
            } else if (msg.what == 2) {
                closeDialog();
                ToastUtils.showToast(mContext, "请求通讯录数据失败,请稍后再试!");
            }
        }
    };

    private void refreshContacts() {
        DialogUtils.showDialog(this, getString(R.string.load_contact_ing));
        // Not cancelable, so the back key cannot dismiss the dialog while the fetch is running.
        DialogUtils.setCancelable(false);
        Task mTask = new Task<Object>("task_refresh_contact") {
            @Override
            public void doTask(Object params) {
                // Runs on a pool thread. The current time and 1 go to fetchContacts as they are; a
                // null bean counts as a failed request and is reported as message 2.
                ContactsBean bean = ContactApi.getInstance().fetchContacts(System.currentTimeMillis(), 1, mContext);
                if (bean != null) {
                    // Stamps the current user's id on the bean before storing it, matching the
                    // per-user key written to contactsLoaded below.
                    bean.setUserId(GroupContactsActivity.this.role.getUserId());
                    try {
                        // If the insert throws, none of the prefs below are written, so the next
                        // visit fetches again.
                        ContactsDBHelper.getInstance(mContext).insertContactsInfo(bean);
                        // The day, flag and loaded marker are written once the data is stored.
                        AppPrefs.getInstance().setString("refresh_contact_day", DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
                        AppPrefs.getInstance().setBoolean("is_refresh_contact", false);
                        ZjmApplication.getInstance().contactsLoaded.put(role.getUserId(), 1);
                        // Also reloads the application-wide groups cache from the rows just
                        // stored, before the handler is told to refresh the tabs.
                        ZjmApplication.setContactsGroups(ContactsDBHelper.getInstance(mContext).queryAllGroups());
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

        ThreadPoolManager.getInstance().executeShort(mTask);
    }

}
