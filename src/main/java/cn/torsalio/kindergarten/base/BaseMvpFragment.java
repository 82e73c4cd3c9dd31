/*
 * Fragment base that creates the subclass presenter in onCreate, attaches the fragment as its view
 * V, and detaches it in onDestroy after BaseFragment cancels its requests.
 */
package cn.torsalio.kindergarten.base;

import android.os.Bundle;

import cn.torsalio.kindergarten.base.mvp.BasePresenter;

public abstract class BaseMvpFragment<V,T extends BasePresenter<V>> extends BaseFragment {
	public T presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter=createPresenter();
		presenter.attachView((V) this);
	}
	public abstract T createPresenter();
	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}
}
