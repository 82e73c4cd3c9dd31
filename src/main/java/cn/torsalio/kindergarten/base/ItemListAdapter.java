/*
 * Generic list adapter that holds items of type T and turns each position into a row view through
 * ViewHolder, so subclasses only write bindView. getView reuses or inflates the row, then calls
 * bindView with the item at that position. Only setItems, addItems, replaceItems and clearItems
 * call notifyDataSetChanged, so appendItems and prependItems show on screen only after a later
 * notify.
 */
package cn.torsalio.kindergarten.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple base adapter for implementing lists of data. 
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	private final int layoutId;
	private List<T> items = new ArrayList<T>();
	protected Context context;
	/**
	 * Position of the last row getView was asked for. It is overwritten on each call, so it
	 * follows the most recent bind rather than any particular item.
	 */
	protected int position;

	public ItemListAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	/**
	 * Must be implemented to bind data to the view.
	 * @param v - the view holder
	 * @param item - the data item 
	 * @param position - optional for use in decoration of the view
	 */
	public abstract void bindView(ViewHolder v, T item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		ViewHolder holder = ViewHolder.obtain(context, convertView, parent,
				layoutId, position);
		bindView(holder, items.get(position), position);
		return holder.getRootView();
	}

	public void setItems(List<T> items) {
		// Keeps the caller's list itself, so later edits to that list change what the adapter
		// reads.
		this.items = items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when items are prepended before it.
		return position;
	}

	public T getFirstItem() {
		return items.size() > 0 ? items.get(0) : null;
	}

	public T getLastItem() {
		return items.size() > 0 ? items.get(items.size() - 1) : null;
	}
	
	public void appendItems(List<T> newItems) {
		if (newItems != null) {
			items.addAll(newItems);
		}
	}
	
	public void prependItems(List<T> newItems) {
		if (newItems != null) {
			items.addAll(0, newItems);
		}
	}
	
	public void addItems(List<T> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	public void replaceItems(List<T> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

}
