/*
 * Lists students from one record who did not sign, and lets the teacher mark some of them as on
 * leave. In mode 0 it shows every entry with its status. The first tap on the right-hand text
 * enters mode 1: the list narrows to type 5 entries with checkboxes, and each tapped row adds or
 * removes its IC number in selectedIcNumbers. The next tap sends the selected numbers and
 * goOrLeave to the presenter's checkAttendance. onDataRefresh then sets those entries to type 4 in
 * originalList and returns to mode 0, and back in mode 1 also returns to mode 0 instead of
 * closing.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Attendance;
import cn.torsalio.kindergarten.bean.AttendanceBean;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;

public class NotAttendanceActivity extends BaseListMvpActivity<Attendance, AttendanceView, BasePresenter<AttendanceView>> implements View.OnClickListener, AttendanceView {

    /**
     * Read from the bundle (0 when the key is missing) and sent unchanged with every
     * checkAttendance call.
     */
    private int goOrLeave;
    /**
     * 0 shows the full list with statuses, 1 is the selection mode; bind, onItemClick, onClick and
     * back all branch on it.
     */
    private int mode;
    /**
     * The full list from the intent; dataList points to a filtered list in mode 1 and is pointed
     * back here on leaving it.
     */
    private ArrayList<Attendance> originalList;
    /**
     * IC numbers ticked in the current selection, cleared each time mode 1 is entered.
     */
    private ArrayList<String> selectedIcNumbers = new ArrayList<>();
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_normal);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public AttendancePresenter newPresenter() {
        return new AttendancePresenter(this);
    }

    @Override
    public PullRecycler createPullRecycler() {
        return ((PullRecycler) findView(R.id.pullRecycler_attendance_normal));
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_attendance_not, parent, false);

        return new NotAttendanceHolder(view);
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("infos")) {
                dataList = bundle.getParcelableArrayList("infos");
                // Both fields refer to the same list, so type changes made through originalList
                // appear once dataList points back to it.
                originalList = dataList;
            }
            goOrLeave = bundle.getInt("goOrLeave");
            pageTitle = bundle.getString("title");
            title.setText(pageTitle);
        }
    }

    @Override
    public void showLoading(String message) {
        showDialog(message);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right_text) {
            // The same button enters selection mode first and confirms it on the next tap;
            // confirming with nothing ticked only shows a toast.
            if (mode == 1) {
                // The selected numbers are joined into one string, and any spaces in it are
                // removed before the request.
                if (selectedIcNumbers.size() > 0) {
                    ((AttendancePresenter) presenter).checkAttendance(StringUtils.join(selectedIcNumbers).replaceAll(" ",""), goOrLeave);
                } else {
                    ToastUtils.showToast(this, "请至少选择一名学生");
                }
            } else {
                // Only type 5 entries can be picked, e.g. four entries of which two are type 5
                // leave a list of two.
                ArrayList<Attendance> sourceList = new ArrayList<>();
                for (Attendance item : dataList) {
                    if (item.getType() == 5) {
                        sourceList.add(item);
                    }
                }
                dataList = sourceList;
                mode = 1;
                // Each selection starts empty, so ticks from an earlier cancelled round are not
                // sent.
                selectedIcNumbers.clear();
                title.setText("标记为请假");
                tv_right_text.setText(getString(R.string.sure));
                // Redraws so every row switches to its checkbox.
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void loadData(int page) {
        // The rows came with the intent, so loading only guards against a null list, ends the
        // refresh and redraws.
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        pullRecycler.onRefreshCompleted();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The base listeners are kept, and the right-hand text is added to drive the mark-leave
        // flow.
        tv_right_text.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setText("标记请假");
        pullRecycler.refresh();
    }

    @Override
    public void onAttendanceLoaded(ArrayList<AttendanceBean> beans) {

    }

    @Override
    public void onDataRefresh() {
        mode = 0;
        title.setText(pageTitle);
        tv_right_text.setText("标记请假");
        for (Attendance item : originalList) {
            for (String icNumber : selectedIcNumbers) {
                if (item.getIcNumber().equals(icNumber)) {
                    item.setType(4);
                }
            }
        }
        dataList = originalList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClassesLoaded(ArrayList<ClassBean> list) {

    }

    @Override
    public void onParentLoaded(AttendanceParentBean data) {

    }

    @Override
    public void back(View view) {
        if (mode == 1) {
            mode = 0;
            title.setText(pageTitle);
            tv_right_text.setText("标记请假");
            dataList = originalList;
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    private class NotAttendanceHolder extends RecycleViewHolder {

        private TextView nameText;
        private TextView leaveTypeText;
        private CheckBox checkBox;
        /**
         * Set by the last bind, so a click acts on the row this holder currently shows.
         */
        private Attendance attendance;

        public NotAttendanceHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_attendance);
            nameText = (TextView) itemView.findViewById(R.id.tv_normal_name);
            leaveTypeText = (TextView) itemView.findViewById(R.id.tv_leave_type);
        }

        @Override
        public void bind(int position) {
            // Read from the current dataList, which is the filtered list in mode 1, and kept so a
            // later click acts on the entry this holder shows.
            attendance = dataList.get(position);

            nameText.setText(getString(R.string.student_IC, attendance.getUserName(), attendance.getIcNumber()));
            if (mode == 1) {
                checkBox.setVisibility(View.VISIBLE);
                // A reused row shows this student's selection, not the one it last showed.
                checkBox.setChecked(selectedIcNumbers.contains(attendance.getIcNumber()));
                leaveTypeText.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                leaveTypeText.setVisibility(View.VISIBLE);
                int type = attendance.getType();
                // Outside selection mode the status label is filled by AppHelper from the entry's
                // type.
                AppHelper.setAttendanceStatus(NotAttendanceActivity.this, type, leaveTypeText);
            }
        }


        @Override
        public void onItemClick(View itemView, int position) {
            if (mode == 1) {
                boolean isSelected = checkBox.isChecked();
                String icNumber = attendance.getIcNumber();
                checkBox.setChecked(!isSelected);
                if (!isSelected) {
                    selectedIcNumbers.add(icNumber);
                } else {
                    selectedIcNumbers.remove(icNumber);
                }
            }
        }
    }


}
