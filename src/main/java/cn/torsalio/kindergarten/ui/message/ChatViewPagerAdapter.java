/*
 * ViewPager adapter that holds the list of GridView pages given at construction.
 */
package cn.torsalio.kindergarten.ui.message;

import android.content.Context;
import android.widget.GridView;

import cn.torsalio.kindergarten.base.BasePagerAdapter;

import java.util.List;

public class ChatViewPagerAdapter extends BasePagerAdapter {
    private List<GridView> pages;

    public ChatViewPagerAdapter(Context context, List<GridView> pages) {
        this.pages = pages;
    }

}
