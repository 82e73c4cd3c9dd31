/*
 * Lists classes and their students in an expandable list filled by GrowthClassPresenter. Tapping a
 * student opens GrowthItemsActivity with that StudentBean under "studentBean", which is the extra
 * GrowthItemsActivity reads for user type 1.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.bean.StudentBean;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class GrowthRecordClassActivity extends BaseMvpActivity implements ExpandableListView.OnChildClickListener, ClassListView{
	private AnimatedExpandableListView classListView;
	private ArrayList<ClassBean> classes;
	private ClassStudentAdapter adapter;

	@Override
	public BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growh_record);
	}

	public GrowthClassPresenter newPresenter() {
		return new GrowthClassPresenter(mContext);
	}

	@Override
	protected void findWidgets() {
		classListView = (AnimatedExpandableListView) findView(R.id.expanded_classes);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void initComponent() {
		title.setText(R.string.check_student);
		// The adapter shares this list, and showClasses adds to it in place, so the adapter sees
		// new classes after notifyDataSetChanged.
		classes = new ArrayList<>();
		((GrowthClassPresenter) presenter).loadClasses();
		adapter = new ClassStudentAdapter(mContext, classes);
		classListView.setAdapter(adapter);
		classListView.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		StudentBean student = adapter.getStudent(groupPosition,childPosition);
		Bundle bundle = new Bundle();
		bundle.putParcelable("studentBean",student);
		ActivityUtils.startActivityWithBundle(this,GrowthItemsActivity.class,bundle);//成长记录点击学生进入
		// Returning false leaves the click unconsumed even though it has already opened the
		// student's records.
		return false;
	}

	@Override
	public void showLoading(String msg) {
		// The msg argument is ignored in favour of the list-loading hint string.
		showDialog(getString(R.string.xlistview_header_hint_loading));
	}

	@Override
	public void hideLoading() {
		closeDialog();
	}

	@Override
	public void showMessage(String msg) {
		ToastUtils.showToast(mContext, msg);
	}

	@Override
	public void showClasses(List<ClassBean> classBeans) {
		// Classes are appended, not replaced, so a second reply would add them to the list again.
		classes.addAll(classBeans);
		adapter.notifyDataSetChanged();
	}
}
