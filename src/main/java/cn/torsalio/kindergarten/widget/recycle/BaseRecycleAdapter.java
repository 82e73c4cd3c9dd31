/*
 * Sits between RecyclerView and the subclasses: getItemCount adds a slot for the optional header
 * view, getItemViewType gives that slot a reserved type, and onCreateViewHolder serves it with a
 * holder that binds nothing while other types come from createHolder with a tap listener attached.
 * onBindViewHolder passes the raw adapter position to bind, so with a header present a subclass
 * has to offset positions itself. On a grid, the header and rows for which isHeader is true span
 * every column.
 */
package cn.torsalio.kindergarten.widget.recycle;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a PullRecycler. Subclasses give the row count and holders. A header view, when
 * added, takes adapter position 0, so rows start at position 1. A tap on a row calls its holder's
 * onItemClick with the adapter position.
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<RecycleViewHolder> {
    /**
     * Reserved for the header view; a getItemType that returned this value would get the header
     * holder for its row.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private View headerView;

    protected abstract RecycleViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract int getDataCount();

    protected int getItemType(int position) {
        return 0;
    }

    /** Whether the row at position spans the whole width of a grid. */
    public boolean isHeader(int position) {
        return false;
    }

    /**
     * Only one header is kept, so a second call replaces the first; notifyDataSetChanged rebinds
     * every row because all positions shift by one.
     */
    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    private boolean isHeaderView(int position) {
        return headerView != null && position == 0;
    }

    @Override
    public int getItemCount() {
        // For example 10 data rows with a header give 11 positions.
        return getDataCount() + (headerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderView(position) ? TYPE_HEADER_VIEW : getItemType(position);
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_VIEW) {
            // The holder wraps the very headerView instance, whose content the caller sets, so
            // bind has nothing to do.
            return new RecycleViewHolder(headerView) {
                @Override
                public void bind(int position) {
                }
            };
        }
        final RecycleViewHolder holder = createHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than creation time, so it stays right
                // after inserts and removals; RecyclerView gives NO_POSITION (-1) while a change
                // is still pending.
                holder.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager already set when the adapter is attached gets the lookup, and
        // it replaces any lookup set before.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, the header and isHeader rows take all 3 columns and
                    // every other row takes 1.
                    return isHeaderView(position) || isHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
