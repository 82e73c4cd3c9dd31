/*
 * Hosts the notice tabs: a ViewPager of NoticeItemsFragment pages linked to a TabLayout. The page
 * at position p gets fragment type p + 1, so position 0 lists received notices and position 1
 * lists sent ones. Users of type 2 get a single page with the tab bar hidden.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

    private int userType;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
    }


    @Override
    protected void findWidgets() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }


    @Override
    protected void initComponent() {
        userType = role.getUserType();
        // For this user type the pager holds only the received page, so the tabs are hidden.
        if (userType == 2) {
            tabLayout.setVisibility(View.GONE);
        }
        title.setText("通知");
        NoticePagerAdapter adapter = new NoticePagerAdapter(getSupportFragmentManager(), NoticeListActivity.this);
        viewPager.setAdapter(adapter);
        // Tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    public void onClick(View v) {

    }

    class NoticePagerAdapter extends FragmentPagerAdapter {

        /**
         * Labels by position: received notices first, then sent notices.
         */
        private String[] titles = {"已收通知", "已发通知"};
        private Context context;

        public NoticePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
            // the type is position + 1, e.g. 1 for position 0.
            return NoticeItemsFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Reads userType, so initComponent must set it before the adapter is attached.
            return userType == 2 ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
