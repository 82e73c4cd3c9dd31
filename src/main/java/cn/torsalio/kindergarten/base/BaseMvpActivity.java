/*
 * Activity base that creates the subclass presenter after BaseActivity's onCreate, attaches the
 * activity as its view V, and detaches it in onDestroy after BaseActivity's cleanup.
 */
package cn.torsalio.kindergarten.base;

import android.os.Bundle;

import cn.torsalio.kindergarten.base.mvp.BasePresenter;

public abstract class BaseMvpActivity<V,T extends BasePresenter<V>> extends BaseActivity {
	public T presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 presenter=createPresenter();
		presenter.attachView((V) this);
	}

	public abstract T createPresenter();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}
}
