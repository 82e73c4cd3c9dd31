/*
 * Lists attendance entries handed over in the intent, with no request of its own. getIntentData
 * takes the page title from "title" and the rows from "infos". A refresh only ends the
 * pull-to-refresh and redraws those rows. Each row shows the student's name with the IC number and
 * the sign time, and the AttendanceView callbacks and clicks are left empty.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Attendance;
import cn.torsalio.kindergarten.bean.AttendanceBean;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;

public class NormalAttendanceActivity extends BaseListMvpActivity implements View.OnClickListener, AttendanceView {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_normal);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The presenter is created for the base class, but this screen never calls it.
     */
    public AttendancePresenter newPresenter() {
        return new AttendancePresenter(this);
    }


    @Override
    public void showLoading(String message) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onAttendanceLoaded(ArrayList<AttendanceBean> beans) {

    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Binds one entry per row; the rows come from the activity's dataList, so a holder always
     * shows what the current list holds at its position.
     */
    private class NormalAttendanceHolder extends RecycleViewHolder {


        private TextView nameText;
        private TextView timeText;

        public NormalAttendanceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_normal_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_normal_time);
        }

        @Override
        public void bind(int position) {
            // The base class is used without type arguments, so each entry is cast to Attendance.
            Attendance item = (Attendance) dataList.get(position);
            nameText.setText(getString(R.string.student_IC,item.getUserName(),item.getIcNumber()));
            // The sign time comes from getDt and is formatted with DateUtils' default pattern.
            timeText.setText("打卡时间: " + DateUtils.formatDate(item.getDt(), DateUtils.DEFAULT_FORMAT));
        }

        @Override
        public void onItemClick(View itemView, int position) {

        }
    }

    @Override
    protected void getIntentData() {
        // With no extras the title stays unchanged and dataList keeps the value the base class
        // gave it; loadData then replaces a null list with an empty one.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title.setText(bundle.getString("title"));

            dataList = bundle.getParcelableArrayList("infos");
        }

    }

    @Override
    public void loadData(int page) {
        // All rows are already in memory, so loading any page just makes sure a list exists, ends
        // the refresh and redraws.
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        pullRecycler.onRefreshCompleted();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // Starts the pull-to-refresh cycle, which loadData ends once the passed-in rows are drawn.
        pullRecycler.refresh();
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler_attendance_normal);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_attendance_normal,parent,false);

        return new NormalAttendanceHolder(view);
    }

    @Override
    public void onParentLoaded(AttendanceParentBean data) {

    }

    @Override
    public void onClassesLoaded(ArrayList<ClassBean> list) {

    }
}
