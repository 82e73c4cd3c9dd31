/*
 * Sorts each scroll event of a RecyclerView into one of four hooks, each of which does nothing
 * until a subclass overrides it.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener{

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The order of the checks sets priority. At the top wins over at the bottom, so a list too
        // short to scroll reports only onTop. The direction hooks fire only between the two ends,
        // and a dy of 0 fires nothing.
        if (!recyclerView.canScrollVertically(-1)) {
            onTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onBottom();
        } else if (dy < 0) {
            onScrolledUp(dy);
        } else if (dy > 0) {
            onScrolledDown(dy);
        }
    }

    public void onScrolledUp(int dy) {}

    public void onScrolledDown(int dy) {}

    public void onTop() {}

    public void onBottom() {}
}
