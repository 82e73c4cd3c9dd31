/*
 * Turns a downward drag at the top of the list into a taller header row: each move adds the
 * finger's travel divided by PULL_RATIO to the header's height. On release, a header at least
 * triggerHeight tall enters the loading state, shows the loading text and calls onLoadMore; a
 * shorter one folds back to zero. While loading is true, drags no longer resize the header and
 * releases leave it alone, until stopRefresh clears the flag. lastY carries the previous raw Y
 * from one move event to the next.
 */
package cn.torsalio.kindergarten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;

/**
 * The chat message list. Pulling its header down past a threshold loads older messages: it calls
 * the listener's onLoadMore, and the header shows "loading" until stopRefresh(). The list has no
 * footer to pull.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90-pixel drag grows the header by 50 pixels, since
     * (int) (90 / 1.8) is 50.
     */
    private static final float PULL_RATIO = 1.8f;
    private final TextView headerView;
    /**
     * 50 dp in pixels, for example 100 pixels at a density of 2.0.
     */
    private final int triggerHeight;
    private XListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean loading;
    /**
     * -1 means no gesture is being tracked, so onTouchEvent takes the current event's Y as the
     * starting point.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.xlistview_header_hint_normal);
        // Height 0 keeps the header invisible until a pull; the header is added with no data and
        // cannot be selected.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** There is no footer: the list loads nothing at its bottom. */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /** Ends loading and folds the header away. */
    public void stopRefresh() {
        loading = false;
        headerView.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Clamped so that pushing back up past the start leaves the header at 0 instead of a
        // negative height.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                // A downward move (dy > 0) opens the header only when the first row is visible;
                // once the header has height, upward moves are let through too and shrink it.
                // Returning true keeps the ListView from scrolling the rows during the same move.
                if (pullRefreshEnable && !loading && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / PULL_RATIO));
                    // Keeps the list pinned to its first position while the header grows.
                    setSelection(0);
                    return true;
                }
                break;
            // Up, cancel and any other action end the gesture, so lastY is reset for the next one.
            default:
                lastY = -1;
                if (!loading) {
                    if (pullRefreshEnable && headerView.getLayoutParams().height >= triggerHeight) {
                        loading = true;
                        headerView.setText(R.string.xlistview_header_hint_loading);
                        // The header snaps to exactly the threshold while loading, e.g. one pulled
                        // to 130 pixels shrinks to 100 at density 2.0.
                        setHeaderHeight(triggerHeight);
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Everything but a header-resizing move still reaches ListView, so taps and normal
        // scrolling keep working.
        return super.onTouchEvent(ev);
    }
}
