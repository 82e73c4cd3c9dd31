package cn.torsalio.kindergarten.widget.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseRecycleAdapter. position is the adapter position, so it counts a header view.
 */
public abstract class RecycleViewHolder extends RecyclerView.ViewHolder {

    public RecycleViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);

    /** Called when the row is tapped. */
    public void onItemClick(View view, int position) {
    }
}
