/*
 * Vertical by default; LinearLayoutManager's own findLastVisibleItemPosition satisfies
 * LayoutManagerBase.
 */
package cn.torsalio.kindergarten.widget.recycle.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list for PullRecycler.
 */
public class MyLinearLayoutManager extends LinearLayoutManager implements LayoutManagerBase {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
