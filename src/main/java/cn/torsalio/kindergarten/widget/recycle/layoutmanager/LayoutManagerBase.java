package cn.torsalio.kindergarten.widget.recycle.layoutmanager;

/**
 * The layout managers that PullRecycler takes. It asks them for the last visible row to start
 * loading more when the list is scrolled to its end.
 */
public interface LayoutManagerBase {
    int findLastVisibleItemPosition();
}
