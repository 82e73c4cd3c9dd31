/*
 * Binds StudentBean items into rows of the given layout; bindView sets nothing, so rows show only
 * what the layout itself holds.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;

import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.bean.StudentBean;

public class StudentAdapter extends ItemListAdapter<StudentBean> {

    public StudentAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    public void bindView(ViewHolder helper, StudentBean item, int position) {

    }
}
