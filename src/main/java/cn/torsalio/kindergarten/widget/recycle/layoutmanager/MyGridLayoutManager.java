/*
 * Adds nothing but the LayoutManagerBase type; findLastVisibleItemPosition comes from
 * LinearLayoutManager, which GridLayoutManager extends.
 */
package cn.torsalio.kindergarten.widget.recycle.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid of spanCount columns for PullRecycler.
 */
public class MyGridLayoutManager extends GridLayoutManager implements LayoutManagerBase {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
