/*
 * Binds one photo group in a recycled list row: a date heading above a grid of that group's
 * photos. bind gives the grid a new AlumbGridAdapter carrying the row position and the shared
 * handler, so delete messages name their group. It then sets the grid's height from measured
 * cells.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.AlumbBean;
import cn.torsalio.kindergarten.bean.PhotosBean;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlumbGroupHolder extends RecycleViewHolder{

    Map<String,PhotosBean> photoMap = new HashMap<>();

    private MyGridView gridView;

    private TextView timeView;

    private List<PhotosBean> groups;

    private Context context;

    private Handler handler;

    /**
     * The two views are looked up once here and reused on every bind.
     */
    public AlumbGroupHolder(Context context,final View itemView, Handler handler, List<PhotosBean> groups) {
        super(itemView);
        this.context=context;
        this.handler=handler;
        this.groups=groups;
        timeView = (TextView) itemView.findViewById(R.id.group_time);
        gridView = (MyGridView) itemView.findViewById(R.id.image_gridview);
    }

    @Override
    public void onItemClick(View itemView, int position) {

    }

    @Override
    public void bind(int position) {

        List<AlumbBean> items =  groups.get(position).getList();

        timeView.setText(DateUtils.formatDate(groups.get(position).getDt(), DateUtils.DATE_FORMAT));

        // A new adapter is built on every bind because the position and the item list change with
        // the row.
        AlumbGridAdapter adapter = new AlumbGridAdapter(context,position, handler, items);
        gridView.setAdapter(adapter);
        adjustGridHeight(gridView);
    }

    /**
     * 此方法可以调整GridView在ListView的高度
     * @param gridView
     */
    public void adjustGridHeight(GridView gridView) {
            ListAdapter adapter= gridView.getAdapter();
            if(adapter!= null) {
                int totalHeight = 0;
                // One cell is measured at positions 0, 4, 8 and so on, and their heights are
                // summed; ten items measure positions 0, 4 and 8, giving three heights.
                for (int i = 0; i < adapter.getCount(); i+=4) {
                    View listItem = adapter.getView(i, null, gridView);
                    // Zero specs mean UNSPECIFIED, so the cell reports the height it wants, set by
                    // the square params getView gives the image.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

                // Writing the summed height into the grid's own params fixes its height inside the
                // row.
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = totalHeight;
                gridView.setLayoutParams(params);
            }
    }
}
