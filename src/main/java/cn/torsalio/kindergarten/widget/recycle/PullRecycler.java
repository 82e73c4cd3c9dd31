/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inside this FrameLayout, and sends both kinds of
 * load through notifyListener. The swipe gesture and refresh() send action 1; the scroll listener
 * sends action 2 when a downward scroll shows the last adapter position. loadingMore and the
 * spinner's refreshing state keep a second load-more from starting until onRefreshCompleted clears
 * both. Load-more also needs setLayoutManager, enableLoadMore(true) and an adapter, since the
 * scroll check reads all three.
 */
package cn.torsalio.kindergarten.widget.recycle;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;

/**
 * A RecyclerView with pull-down refresh and load-more. Pulling down, or refresh(), calls the
 * listener with action 1; scrolling down to the last row, while load-more is enabled, calls it
 * with action 2. Both stay busy until onRefreshCompleted().
 */
public class PullRecycler extends FrameLayout {
    private static final int ACTION_PULL_TO_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;

    public interface OnRefreshListener {
        void loadData(int action);
    }

    /**
     * Public so callers can reach the inner RecyclerView directly.
     */
    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnRefreshListener listener;
    /**
     * Kept for findLastVisibleItemPosition; it stays null until setLayoutManager, and load-more
     * cannot fire while it is null.
     */
    private LayoutManagerBase layoutManager;
    private boolean loadMoreEnabled;
    /**
     * Set when action 2 is sent and cleared only by onRefreshCompleted, so one load-more runs at a
     * time.
     */
    private boolean loadingMore;

    public PullRecycler(Context context) {
        this(context, null);
    }

    public PullRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyListener(ACTION_PULL_TO_REFRESH);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 is a scroll toward the end of the list. With 20 adapter positions (a
                // header counts as one), the call fires once position 19 is visible, and never
                // while a pull-to-refresh spinner is showing.
                if (dy > 0 && loadMoreEnabled && !loadingMore && !swipeRefreshLayout.isRefreshing()
                        && layoutManager != null && recyclerView.getAdapter() != null
                        && layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                    loadingMore = true;
                    notifyListener(ACTION_LOAD_MORE);
                }
            }
        });
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.loadData(action);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(LayoutManagerBase manager) {
        layoutManager = manager;
        // The cast throws ClassCastException for a LayoutManagerBase that is not also a
        // RecyclerView.LayoutManager.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) manager);
    }

    /** A null decoration is ignored. */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void setAdapter(BaseRecycleAdapter adapter) {
        // The adapter's item count, header included, is what the scroll check compares the last
        // visible position against.
        recyclerView.setAdapter(adapter);
    }

    /** Allows or stops pull-down refresh. */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /** Allows or stops load-more. */
    public void enableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows the refresh spinner and asks the listener for the first page. */
    public void refresh() {
        // Setting the spinner from code does not call SwipeRefreshLayout's refresh listener, so
        // the listener is called directly on the next line.
        swipeRefreshLayout.setRefreshing(true);
        notifyListener(ACTION_PULL_TO_REFRESH);
    }

    /** Ends a refresh or a load-more. */
    public void onRefreshCompleted() {
        // Clears both busy states, whichever action started the load.
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
    }
}
