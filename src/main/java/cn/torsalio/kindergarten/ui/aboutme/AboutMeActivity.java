/*
 * Hosts the 与我相关 screen: a ViewPager of HomeCircleFragment pages, one per feed, with a TabLayout
 * above it. Users whose role type is 1 get three pages (home circle, baby recipes, course plans),
 * and every other role gets only the first page with the tab bar hidden. The nested adapter turns
 * each page position into the fromPage code that the fragment uses to choose its request.
 */
package cn.torsalio.kindergarten.ui.aboutme;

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

/**
 * 与我相关
 */
public class AboutMeActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
    }


    @Override
    protected void findWidgets() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    protected void initComponent() {
        title.setText("与我相关");

        // only user type 1 gets all three tabs
        if(role.getUserType() != 1){
            tabLayout.setVisibility(View.GONE);
        }
        AboutMePagerAdapter adapter = new AboutMePagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void getIntentData() {

    }


    class AboutMePagerAdapter extends FragmentPagerAdapter{


        /**
         * Read once when the adapter is built, so a later role change does not alter the page
         * count.
         */
        final int count = role.getUserType() == 1 ? 3 : 1;

        private String[] titles = new String[] {"家园圈", "宝宝菜谱","课程计划"};
        private Context context;

        public AboutMePagerAdapter(FragmentManager fm ,Context context) {
            super(fm);
            this.context = context;
        }


        @Override
        public Fragment getItem(int position) {
            // Position order follows titles: 0 gives 100 (home circle), 1 gives 300 (recipes), 2
            // gives 200 (course plans).
            int pageType  = 0;
            if(position == 0){
                pageType = 100;
            }else if (position == 1){
                pageType = 300;
            }else if(position == 2){
                pageType = 200;
            }
            return HomeCircleFragment.newInstance(pageType);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position ];
        }
    }


}
