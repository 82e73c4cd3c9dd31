/*
 * List fragment with a presenter: onCreate builds the presenter and attaches this fragment as its
 * view V, and onDestroy detaches it. The fragment's setup hooks obtain the subclass PullRecycler
 * and wire it with an adapter, refresh listener, layout manager and divider. The inner adapter
 * counts dataList, delegates holders and types to the fragment, and offers bulk append, replace
 * and clear calls that refresh the whole list. The cast to V is unchecked, so nothing here
 * verifies that the fragment implements V.
 */
package cn.torsalio.kindergarten.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.widget.recycle.BaseRecycleAdapter;
import cn.torsalio.kindergarten.widget.recycle.DividerItemDecoration;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<W,V,T extends BasePresenter<V>> extends BaseFragment implements PullRecycler.OnRefreshListener{
	protected PullRecycler pullRecycler;
	/**
	 * Not created here; the subclass must assign it before appendAll, replaceAll, clear or
	 * removeItem are used, since each of those calls a method on it.
	 */
	public ArrayList<W> dataList;
	public  FragmentListAdapter adapter;
	public T presenter;

	public abstract T createPresenter();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter=createPresenter();
		// Runs in onCreate, before onViewCreated, so the presenter already exists when the setup
		// hooks run.
		presenter.attachView((V) this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}

	@Override
	protected void findWidgets() {
		pullRecycler = createPullRecycler();
	}


	@Override
	protected void initComponent() {
		initRecycler();
	}
	public  abstract PullRecycler createPullRecycler();

	protected void createAdapter(){
		adapter = new FragmentListAdapter();
	}

	/**
	 * createAdapter must run first because setAdapter passes the adapter field.
	 */
	protected void initRecycler(){
		createAdapter();
		pullRecycler.setOnRefreshListener(this);
		pullRecycler.setLayoutManager(createLayoutManager());
		pullRecycler.addItemDecoration(createItemDecoration());
		pullRecycler.setAdapter(adapter);
	}

	protected abstract RecycleViewHolder createViewHolder(ViewGroup parent, int viewType);


	protected LayoutManagerBase createLayoutManager() {
		// Uses getContext() at the time initComponent runs, which is after the fragment is
		// attached.
		return new MyLinearLayoutManager(getContext());
	}



	protected  RecyclerView.ItemDecoration createItemDecoration() {
		return new DividerItemDecoration(getContext(),R.drawable.list_divider);
	}

	protected boolean isHeader(int position) {
		return false;
	}

	protected int getItemType(int position) {
		return 0;
	}

	public class FragmentListAdapter extends BaseRecycleAdapter {

		@Override
		protected RecycleViewHolder createHolder(ViewGroup parent, int viewType) {
			return BaseListFragment.this.createViewHolder(parent, viewType);
		}
		@Override
		protected int getDataCount() {
			return dataList != null ? dataList.size() : 0;
		}
		@Override
		protected int getItemType(int position) {
			return BaseListFragment.this.getItemType(position);
		}

		@Override
		public boolean isHeader(int position) {
			return BaseListFragment.this.isHeader(position);
		}

		/**
		 * Adds after the current items and refreshes every row with notifyDataSetChanged.
		 */
		public void appendAll(List<W> list){
			dataList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * The list is cleared before copying, so passing dataList itself leaves it empty.
		 */
		public void replaceAll(List<W> list){
			dataList.clear();
			dataList.addAll(list);
			notifyDataSetChanged();
		}

		public void clear(){
			dataList.clear();
			notifyDataSetChanged();
		}

	}
	/**
	 * position is one ahead of the data index: position 3 removes dataList index 2, then tells the
	 * adapter that row 3 was removed and rebinds rows from 3 onward, with the adapter's item count
	 * passed as the range size.
	 */
	public void removeItem(int position) {
		dataList.remove(position - 1);
		LogUtils.d("BaseListFragment", "mDataList移除了索引position:" + (position - 1));
		adapter.notifyItemRemoved(position);
		adapter.notifyItemRangeChanged(position, adapter.getItemCount());
	}
}
