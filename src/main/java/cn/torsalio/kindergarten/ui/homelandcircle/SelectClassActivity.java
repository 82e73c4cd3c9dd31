/*
 * Lets the user pick classes from a list and hands the choice back to the screen that opened it.
 * initComponent starts a refresh that reaches loadData, which asks SelectClassPresenter to fetch
 * the classes, and the presenter answers through showClasses, which appends them to dataList. Each
 * row's checked flag lives on its ClassBean. selectedNames and selectedIds hold the chosen names
 * and ids, and both row clicks and the check-all row change them. The Sure button puts both lists
 * into a RESULT_OK intent and finishes the screen.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;

public class SelectClassActivity extends BaseListMvpActivity<ClassBean, ClassListView, BasePresenter<ClassListView>> implements View.OnClickListener, ClassListView {
    private CheckBox checkAllBox;
    private LinearLayout checkAllLayout;
    /**
     * Names and ids of the checked classes; every change adds to or removes from both lists
     * together, so their sizes match.
     */
    private ArrayList<String> selectedNames;
    private ArrayList<String> selectedIds;

    /**
     * Returns the concrete type, so loadData can cast presenter to SelectClassPresenter and call
     * loadClasses.
     */
    public SelectClassPresenter createClassPresenter() {
        return new SelectClassPresenter(mContext);
    }

    @Override
    public BasePresenter createPresenter() {
        return createClassPresenter();
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection lists are created here, before any load or row click can touch them.
        dataList = new ArrayList<>();
        selectedNames = new ArrayList<>();
        selectedIds = new ArrayList<>();
        setContentView(R.layout.activity_select_glass);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        checkAllBox = (CheckBox) findView(R.id.checkbox_select_class);
        checkAllLayout = (LinearLayout) findView(R.id.ll_check_all);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        tv_right_text.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.select_class));
        tv_right_text.setText(getResources().getString(R.string.sure));
        pullRecycler.refresh();
    }

    @Override
    protected void initListener() {
        tv_right_text.setOnClickListener(this);
        checkAllLayout.setOnClickListener(this);
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onSendError(String errorMsg) {

    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler_select_class);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.item_select_calss, parent, false);
        return new ClassItemHolder(v);
    }

    /**
     * Page 1 empties the list first because showClasses only appends. Without the clear, a refresh
     * would show every class twice. The reloaded rows come unchecked, so the selection is emptied
     * with them.
     */
    @Override
    public void loadData(int page) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (page == 1) {
            dataList.clear();
            selectedNames.clear();
            selectedIds.clear();
            checkAllBox.setChecked(false);
        }
        ((SelectClassPresenter) this.presenter).loadClasses();
        pullRecycler.onRefreshCompleted();
        adapter.notifyDataSetChanged();
    }

    /**
     * Row holder; bind stores the row's class, name and id in fields, so a click acts on the class
     * last bound to this holder.
     */
    private class ClassItemHolder extends RecycleViewHolder {
        private TextView nameView;
        private ClassBean classBean;
        private CheckBox checkBox;
        private String className;
        private String classId;

        public ClassItemHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_item_class_name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_item_class);

        }

        @Override
        public void bind(int position) {
            classBean = dataList.get(position);
            className = classBean.getClassName();
            classId = classBean.getClassId();
            nameView.setText(className);
            // Holders are reused across rows, so each bind sets the checkbox from the class's flag
            // instead of keeping the previous row's state.
            checkBox.setChecked(classBean.isChecked());
        }

        /**
         * Toggles the row's checkbox and the class's checked flag, and adds or removes this class in
         * both selection lists.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                classBean.setChecked(false);
                selectedNames.remove(className);
                selectedIds.remove(classId);
            } else {
                checkBox.setChecked(true);
                classBean.setChecked(true);
                selectedNames.add(className);
                selectedIds.add(classId);
            }

            // The check-all box follows row clicks: with 3 classes, checking the third gives 3
            // selected out of 3 and ticks it, and unchecking any row then clears it.
            if (selectedNames.size() == dataList.size()) {
                checkAllBox.setChecked(true);
            } else {
                checkAllBox.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns the selection under the keys selected_class and selected_classId, which
        // SendHomelandCircleActivity reads in onActivityResult, plus a count.
        if (id == R.id.tv_right_text) {
            Intent intent = new Intent(SelectClassActivity.this, SendHomelandCircleActivity.class);
            intent.putExtra("selected_class_count", selectedNames.size());
            intent.putStringArrayListExtra("selected_class", selectedNames);
            intent.putStringArrayListExtra("selected_classId", selectedIds);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.ll_check_all) {
            selectedNames.clear();
            selectedIds.clear();
            boolean isChecked = checkAllBox.isChecked();
            checkAllBox.setChecked(!isChecked);
            for (ClassBean bean : dataList) {
                bean.setChecked(!isChecked);
            }
            if (!isChecked) {
                for (ClassBean bean : dataList) {
                    selectedNames.add(bean.getClassName());
                    selectedIds.add(bean.getClassId());
                }
            }
        }
        // Runs after either branch, so the rows redraw their checkboxes from the changed flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends to the list; loadData clears it for page 1.
     */
    @Override
    public void showClasses(ArrayList<ClassBean> items) {
        dataList.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
