/*
 * Base fragment mirroring BaseActivity: onAttach keeps the host as a BaseActivity, onCreate
 * captures the context and the role from the application, and onViewCreated stores the root view
 * and runs the setup hooks in a fixed order. The dialog and toast helpers go through DialogUtils
 * and ToastUtils using the captured context, and onDestroy cancels HttpManager requests for that
 * context.
 */
package cn.torsalio.kindergarten.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

public abstract class BaseFragment extends Fragment {
	public Context context;
	public Role role;
	public BaseActivity activity;
	protected View rootView;

	protected abstract void findWidgets();

	protected abstract void initComponent();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so getContext() returns the host at this point.
		context=getContext();
		role=ZjmApplication.getInstance().getRole();
	}
	/**
	 * rootView is set before the hooks so that findView inside findWidgets and later hooks
	 * searches this fragment's view.
	 */
	protected View createView(View view){
		rootView=view;
		findWidgets();
		initComponent();
		initListener();
		initHandler();
		asyncRetrive();
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		createView(view);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseActivity; any other host throws ClassCastException here.
		activity= (BaseActivity)context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpManager.getInstance().cancel(context);
	}

	protected <T> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	protected void initListener() {
	}
	protected void initHandler() {
	}
	protected void asyncRetrive(){
	}
	public void showDialog(Context context,String msg) {
		DialogUtils.show(context, msg);
		DialogUtils.setCancelable(true);
	}

	public void closeDialog() {
		DialogUtils.dismiss();
	}

	// The BaseView calls, as in BaseActivity.
	public void showLoading(String message) {
		showDialog(context, message);
	}

	public void hideLoading() {
		closeDialog();
	}

	public void showToast(String message) {
		ToastUtils.showToast(context, message);
	}

	public void showMessage(String message) {
		showToast(message);
	}

	public void showError(String message) {
		showToast(message);
	}

}
