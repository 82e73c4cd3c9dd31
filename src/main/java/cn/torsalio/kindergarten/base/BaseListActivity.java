/*
 * List screen built on BaseActivity: in the setup chain, findWidgets asks the subclass for its
 * PullRecycler and initComponent wires that recycler with an adapter, this activity as refresh
 * listener, a layout manager and a divider. The inner adapter takes its count from dataList and
 * delegates holder creation, item type and header checks back to the activity. Subclasses fill
 * dataList and override those hooks.
 */
package cn.torsalio.kindergarten.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.widget.recycle.BaseRecycleAdapter;
import cn.torsalio.kindergarten.widget.recycle.DividerItemDecoration;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.MyLinearLayoutManager;

import java.util.ArrayList;

public abstract class BaseListActivity<T> extends BaseActivity implements PullRecycler.OnRefreshListener{
	protected PullRecycler pullRecycler;
	/**
	 * Never created here; the subclass must assign it, and until it does the adapter reports zero
	 * items.
	 */
	protected ArrayList<T> dataList;
	protected BaseRecycleAdapter adapter;


	@Override
	protected void findWidgets() {
		pullRecycler = createPullRecycler();
	}


	@Override
	protected void initComponent() {
		initRecycler();
	}


	/**
	 * createAdapter runs first because setAdapter passes the adapter field, so an override of
	 * createAdapter must assign that field.
	 */
	protected void initRecycler(){
		createAdapter();
		// The activity itself is the refresh listener, so concrete subclasses supply the
		// OnRefreshListener methods.
		pullRecycler.setOnRefreshListener(this);
		pullRecycler.setLayoutManager(createLayoutManager());
		pullRecycler.addItemDecoration(createItemDecoration());
		pullRecycler.setAdapter(adapter);
	}

	protected void createAdapter(){
		adapter = new ActivityListAdapter();
	}

	protected LayoutManagerBase createLayoutManager() {
		return new MyLinearLayoutManager(mContext);
	}



	protected  RecyclerView.ItemDecoration createItemDecoration() {
		return new DividerItemDecoration(mContext,R.drawable.list_divider);
	}

	protected boolean isHeader(int position) {
		return false;
	}

	protected int getItemType(int position) {
		return 0;
	}

	protected abstract RecycleViewHolder createViewHolder(ViewGroup parent, int viewType);

	public abstract PullRecycler createPullRecycler();

	/**
	 * An inner class so that it reads the activity's current dataList on each count and routes
	 * holder and type calls to the activity's overridable methods.
	 */
	public class ActivityListAdapter extends BaseRecycleAdapter {

		@Override
		protected RecycleViewHolder createHolder(ViewGroup parent, int viewType) {
			return BaseListActivity.this.createViewHolder(parent, viewType);
		}
		@Override
		protected int getDataCount() {
			return dataList != null ? dataList.size() : 0;
		}
		@Override
		protected int getItemType(int position) {
			return BaseListActivity.this.getItemType(position);
		}

		@Override
		public boolean isHeader(int position) {
			return BaseListActivity.this.isHeader(position);
		}
	}

}
