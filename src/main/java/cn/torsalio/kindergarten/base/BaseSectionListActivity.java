/*
 * List activity whose rows are SectionItems: the row type comes from each item's isHeader flag,
 * header rows get a built-in holder that shows the item's header text from a shared layout, and
 * all other rows go to the subclass's createItemViewHolder. The item holder receives the viewType,
 * so subclasses can tell rows apart.
 */
package cn.torsalio.kindergarten.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.SectionItem;

/**
 * 具有section的列表
 * @param <T>
 */
public abstract class BaseSectionListActivity<T> extends  BaseListActivity<SectionItem<T>> {

	/**
	 * Returned by getItemType and checked in createViewHolder; any type other than TYPE_HEADER
	 * goes to createItemViewHolder.
	 */
	protected static final int TYPE_HEADER = 1;
	protected static final int TYPE_ITEM = 2;

	@Override
	protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
		if(viewType == TYPE_HEADER){
			return createHeaderViewHolder(parent);
		}
		return createItemViewHolder(parent,viewType);
	}
	private RecycleViewHolder createHeaderViewHolder(ViewGroup parent) {
		// Inflated against the parent without attaching, so the XML layout params apply while the
		// RecyclerView adds the view itself.
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.widget_pull_to_refresh_section_header, parent, false);
		return new SectionHeaderHolder(v);
	}

	protected abstract RecycleViewHolder  createItemViewHolder(ViewGroup parent,int viewType);


	private class SectionHeaderHolder extends RecycleViewHolder {
		private final TextView headerText;

		public SectionHeaderHolder(View itemView) {
			super(itemView);
			headerText = (TextView) itemView.findViewById(R.id.header);
		}

		@Override
		public void bind(int position) {
			headerText.setText(dataList.get(position).header);
		}
		@Override
		public void onItemClick(View view, int position) {

		}

	}
	@Override
	protected int getItemType(int position) {
		return dataList.get(position).isHeader ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	protected boolean isHeader(int position) {
		return dataList.get(position).isHeader;
	}
}
