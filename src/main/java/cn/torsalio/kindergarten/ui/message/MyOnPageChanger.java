/*
 * Keeps a row of page-indicator views in step with a ViewPager. The constructor selects the dot
 * for the starting page, and each later page change selects the dot at that index and clears all
 * the others.
 */
package cn.torsalio.kindergarten.ui.message;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Marks the dot of the emoticon page that is shown.
 */
public class MyOnPageChanger implements ViewPager.OnPageChangeListener {
    private final ArrayList<View> dots;

    /**
     * Calls onPageSelected once so the dots are right before any swipe. The list is held by
     * reference, so the caller's list and this one are the same object.
     */
    public MyOnPageChanger(ArrayList<View> dots, int page) {
        this.dots = dots;
        onPageSelected(page);
    }

    @Override
    public void onPageSelected(int position) {
        // A position outside 0 to size-1 leaves every dot unselected.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
