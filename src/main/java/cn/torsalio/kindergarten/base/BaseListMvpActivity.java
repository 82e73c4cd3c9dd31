/*
 * List activity with a presenter: onCreate builds the presenter after BaseActivity's onCreate and
 * attaches this activity as view V, and onDestroy detaches it after BaseActivity's cleanup. When
 * the subclass calls setContentView, findWidgets obtains its PullRecycler and initComponent wires
 * the adapter, refresh listener, layout manager and divider. The inner adapter reads dataList and
 * offers bulk append, replace and clear calls that refresh the whole list.
 */
package cn.torsalio.kindergarten.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.widget.recycle.BaseRecycleAdapter;
import cn.torsalio.kindergarten.widget.recycle.DividerItemDecoration;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListMvpActivity<W,V,T extends BasePresenter<V>> extends BaseActivity implements PullRecycler.OnRefreshListener{
	protected PullRecycler pullRecycler;
	/**
	 * Not created here; the subclass must assign it before the adapter's append, replace or clear
	 * calls or removeItem are used.
	 */
	protected ArrayList<W> dataList;
	public  MvpListAdapter adapter;
	public T presenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after BaseActivity's onCreate, which does not run the setup hooks, so the
		// presenter exists once a subclass calls setContentView after super.onCreate.
		presenter=createPresenter();
		presenter.attachView((V) this);
	}

	@Override
	protected void onDestroy() {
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




	public  abstract PullRecycler createPullRecycler() ;


	public abstract T createPresenter();
	/**
	 * createAdapter runs first because setAdapter passes the adapter field; an override must
	 * assign it.
	 */
	protected void initRecycler(){
		createAdapter();
		pullRecycler.setOnRefreshListener(this);
		pullRecycler.setLayoutManager(createLayoutManager());
		pullRecycler.addItemDecoration(createItemDecoration());
		pullRecycler.setAdapter(adapter);
	}

	protected void createAdapter(){
		adapter = new MvpListAdapter();
	}

	protected abstract RecycleViewHolder createViewHolder(ViewGroup parent, int viewType);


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

	/**
	 * Inner class so that counts and holder and type lookups always go through this activity's
	 * dataList and overridable methods.
	 */
	public class MvpListAdapter extends BaseRecycleAdapter {

		@Override
		protected RecycleViewHolder createHolder(ViewGroup parent, int viewType) {
			return BaseListMvpActivity.this.createViewHolder(parent, viewType);
		}
		@Override
		protected int getDataCount() {
			return dataList != null ? dataList.size() : 0;
		}
		@Override
		protected int getItemType(int position) {
			return BaseListMvpActivity.this.getItemType(position);
		}

		@Override
		public boolean isHeader(int position) {
			return BaseListMvpActivity.this.isHeader(position);
		}

		public void appendAll(List<W> list){
			dataList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Clearing happens before the copy, so passing dataList itself leaves the list empty.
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
	 * Here position is the dataList index itself, unlike the fragment version: position 2 removes
	 * index 2 and notifies row 2, then rebinds from row 2 with the item count as the range size.
	 */
	public void removeItem(int position) {
		dataList.remove(position);
		adapter.notifyItemRemoved(position);
		adapter.notifyItemRangeChanged(position, adapter.getItemCount());
	}
}
