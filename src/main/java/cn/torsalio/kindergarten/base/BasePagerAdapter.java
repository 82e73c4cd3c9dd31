/*
 * Pager adapter over a list of ready-made views: each page's key object is the View itself, added
 * to the container when the page is instantiated and removed when it is destroyed, which is why
 * isViewFromObject compares by identity.
 */
package cn.torsalio.kindergarten.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动ViewPager
 */
public class BasePagerAdapter extends PagerAdapter {

    // 需要滑动的页卡
    private List<? extends View> views = new ArrayList<>();


    /**
     * Keeps the caller's list without copying it, so later changes to that list show only after
     * another notifyDataSetChanged.
     */
    public void setViews(List<? extends View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
