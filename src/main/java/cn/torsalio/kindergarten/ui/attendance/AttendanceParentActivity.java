/*
 * Shows a child's school attendance for one chosen day: an arrival row, a departure row and the IC
 * card number, with a date filter in the title bar. initComponent starts a load for the current
 * time through AttendancePresenter. The presenter answers with onParentLoaded for the day's
 * records or with showError, and picking a past date in the picker repeats the load for that date.
 * onParentLoaded fills both rows and keeps the arrival and departure records in fields, which
 * onClick passes on to AttendanceParentDetailActivity. showError and onParentLoaded switch between
 * a tips-only layout and the rows layout, so each load result sets the visibility again.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.AttendanceBean;
import cn.torsalio.kindergarten.bean.AttendanceParent;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceParentActivity extends BaseMvpActivity implements View.OnClickListener, AttendanceView {

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    public Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_parent);
    }

    /**
     * Makes the presenter with this activity as its Context; createPresenter returns it, and the
     * other methods reach it by casting the base class's presenter field to AttendancePresenter.
     */
    public AttendancePresenter buildPresenter() {
        return new AttendancePresenter(this);
    }

    private TextView tipsText;
    private TextView icCardText;
    private TextView gotoSchoolButton;
    private RelativeLayout gotoSchoolLayout;
    private RelativeLayout leaveSchoolLayout;
    private TextView gotoSchoolTimeText;
    private TextView leaveSchoolButton;
    private TextView leaveSchoolTimeText;
    private ImageView gotoSchoolArrow;
    private ImageView leaveSchoolArrow;
    private View dividerLine;

    /**
     * Records of the day last shown, one per direction; onClick sends them to the detail screen,
     * and each is null when the last loaded day had no item for that direction.
     */
    private AttendanceParent gotoSchoolRecord;
    private AttendanceParent leaveSchoolRecord;

    private TimePickerView timePicker;
    /**
     * Milliseconds of the day to show; it starts at the current time and changes only when the
     * picker returns a date that is not in the future.
     */
    private long selectedDate;

    @Override
    protected void findWidgets() {
        tipsText = (TextView) findView(R.id.tv_attendance_tips);
        dividerLine = findView(R.id.line);
        gotoSchoolLayout = (RelativeLayout) findView(R.id.rl_goto_school);
        leaveSchoolLayout = (RelativeLayout) findView(R.id.rl_leave_school);
        icCardText = (TextView) findView(R.id.tv_iccard);
        gotoSchoolTimeText = (TextView) findView(R.id.tv_normal_time_in);
        gotoSchoolButton = (TextView) findView(R.id.bt_attendance_normal_in);
        gotoSchoolArrow = (ImageView) findView(R.id.next_iv_in);
        leaveSchoolTimeText = (TextView) findView(R.id.tv_normal_time_out);
        leaveSchoolButton = (TextView) findView(R.id.bt_attendance_normal_out);
        leaveSchoolArrow = (ImageView) findView(R.id.next_iv_out);

        // The title bar's right text serves as the filter control that opens the date picker.
        tv_right_text.setVisibility(View.VISIBLE);

        
        // Picker offers year, month and day; in a current year Y the range runs from Y-20 to Y,
        // starting on today's date.
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // 控制时间范围
        Calendar calendar = Calendar.getInstance();
        timePicker.setYearRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR));
        timePicker.setDate(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
    }

    @Override
    protected void initComponent() {
        title.setText("考勤");
        tv_right_text.setText("筛选");
        // The first load asks for today; the loading dialog and the result come back through the
        // AttendanceView callbacks below.
        selectedDate = System.currentTimeMillis();
        ((AttendancePresenter) presenter).loadParentAttendance(selectedDate);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    public void showLoading(String str) {
        showDialog(str);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    /**
     * Reached both on request failure and on a reply whose state is not 1; besides the toast it
     * switches to the tips-only layout.
     */
    @Override
    public void showError(String msg) {
        ToastUtils.showToast(this, msg);
        showTipsOnly();
    }

    /**
     * Empty: this screen only calls loadParentAttendance, whose reply arrives through
     * onParentLoaded or showError, so the list, refresh and class callbacks have nothing to do
     * here.
     */
    @Override
    public void onAttendanceLoaded(ArrayList<AttendanceBean> data) {

    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onClassesLoaded(ArrayList<ClassBean> data) {

    }

    @Override
    public void onParentLoaded(AttendanceParentBean data) {
        // A day with data after an error shows the rows again, which showTipsOnly hid.
        dividerLine.setVisibility(View.VISIBLE);
        gotoSchoolLayout.setVisibility(View.VISIBLE);
        leaveSchoolLayout.setVisibility(View.VISIBLE);
        icCardText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
        // Empty or missing list: both rows and the IC line show the no-data text, neither row can
        // be tapped, and a toast repeats the message.
        if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
            leaveSchoolArrow.setVisibility(View.GONE);
            gotoSchoolArrow.setVisibility(View.GONE);
            gotoSchoolLayout.setClickable(false);
            leaveSchoolLayout.setClickable(false);
            gotoSchoolTimeText.setText(String.format(getString(R.string.goto_school), getString(R.string.no_attendance_data)));
            leaveSchoolTimeText.setText(String.format(getString(R.string.leave_school), getString(R.string.no_attendance_data)));
            icCardText.setText(String.format(getString(R.string.IC), getString(R.string.no_attendance_data)));
            ToastUtils.showToast(this, getString(R.string.no_attendance_data));
            return;
        }

        int type;
        List<AttendanceParent> items = data.getItems();
        String icNumber = data.getIcNumber();
        icCardText.setText(String.format(getString(R.string.IC), icNumber));
        /*
        * 1 to school, 2 leave school.
        * */
        int direction = 0;
        // Records of an earlier day go, so that a row this day lacks cannot open one.
        gotoSchoolRecord = null;
        leaveSchoolRecord = null;
        // Each item fills the row of its direction, and a later item of the same direction
        // overwrites the text and the stored record, so the last one wins. Example: items [go,
        // leave] fill both rows and skip the reset below; a single go item leaves direction at 1
        // and leaveSchoolRecord null, so the departure row is reset at that item.
        for (int i = 0; i < items.size(); i++) {
            AttendanceParent item = items.get(i);
            long time = item.getTime();
            int hasVideo = item.getHasVideo();
            String image = item.getImage();
            float temperature = item.getTemperature();
            type = item.getType();

            if (item.getGoOrLeave() == 1) {
                direction = 1;
                gotoSchoolRecord = item;
                // A time of zero or less counts as not recorded, so the row shows the no-data text
                // instead of a formatted time.
                if (time > 0) {
                    gotoSchoolTimeText.setText(String.format(getString(R.string.goto_school), DateUtils.format(time, DateUtils.TIME_FORMAT)));
                } else {
                    gotoSchoolTimeText.setText(String.format(getString(R.string.goto_school), getString(R.string.no_attendance_data)));
                }

                // The row can open the detail screen only when that screen has something extra to
                // show: a video flag of 1, a non-empty image URL or a non-zero temperature.
                if ((hasVideo == 1) || !TextUtils.isEmpty(image) || (temperature != 0f)) {
                    gotoSchoolArrow.setVisibility(View.VISIBLE);
                    gotoSchoolLayout.setClickable(true);
                } else {
                    gotoSchoolArrow.setVisibility(View.GONE);
                    gotoSchoolLayout.setClickable(false);
                }
                // AppHelper sets the status label from the item's type; the label is made visible
                // because a one-sided earlier day may have hidden it.
                AppHelper.setAttendanceStatus(this, type, gotoSchoolButton);
                gotoSchoolButton.setVisibility(View.VISIBLE);
            } else if (item.getGoOrLeave() == 2) {
                direction = 2;
                leaveSchoolRecord = item;
                if (time > 0) {
                    leaveSchoolTimeText.setText(String.format(getString(R.string.leave_school), DateUtils.format(time, DateUtils.TIME_FORMAT)));
                } else {
                    leaveSchoolTimeText.setText(String.format(getString(R.string.leave_school), getString(R.string.no_attendance_data)));
                }

                if ((hasVideo == 1) || !TextUtils.isEmpty(image) || (temperature != 0f)) {
                    leaveSchoolArrow.setVisibility(View.VISIBLE);
                    leaveSchoolLayout.setClickable(true);
                } else {
                    leaveSchoolArrow.setVisibility(View.GONE);
                    leaveSchoolLayout.setClickable(false);
                }

                AppHelper.setAttendanceStatus(this, type, leaveSchoolButton);
                leaveSchoolButton.setVisibility(View.VISIBLE);
            }

            /*
            * Records in one direction only: after the last item, the other row shows no data.
            * */
            if (i == items.size() - 1 && (gotoSchoolRecord == null || leaveSchoolRecord == null) && direction != 0) {
                // direction holds the side of the last matched item, so with one side missing it
                // names the side that is present, and the opposite row is cleared. If no item has
                // direction 1 or 2, direction stays 0 and no row is reset.
                if (direction == 1) {
                    leaveSchoolTimeText.setText(String.format(getString(R.string.leave_school), getString(R.string.no_attendance_data)));
                    leaveSchoolLayout.setClickable(false);
                    leaveSchoolArrow.setVisibility(View.GONE);
                    leaveSchoolButton.setVisibility(View.GONE);
                } else {
                    gotoSchoolTimeText.setText(String.format(getString(R.string.goto_school), getString(R.string.no_attendance_data)));
                    gotoSchoolLayout.setClickable(false);
                    gotoSchoolArrow.setVisibility(View.GONE);
                    gotoSchoolButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Error layout: hides the divider, both rows and the IC line and leaves only the tips text;
     * onParentLoaded makes them visible again.
     */
    private void showTipsOnly() {
        dividerLine.setVisibility(View.GONE);
        gotoSchoolLayout.setVisibility(View.GONE);
        leaveSchoolLayout.setVisibility(View.GONE);
        icCardText.setVisibility(View.GONE);
        tipsText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        super.initListener();
        gotoSchoolLayout.setOnClickListener(this);
        leaveSchoolLayout.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
        // A view keeps a single click listener, so this one, set last, decides what the filter
        // text does.
        tv_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * The select listener is set again each time before the picker is shown. A date later than now
     * only gets an error toast and keeps the current day; any other date becomes selectedDate and
     * triggers a reload.
     */
    private void showDatePicker() {

        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (date.getTime() > System.currentTimeMillis()) {
                    ToastUtils.showToastById(mContext, R.string.error_date);
                    return;
                }
                selectedDate = date.getTime();
                ((AttendancePresenter) presenter).loadParentAttendance(selectedDate);
            }
        });
        timePicker.show();
    }

    @Override
    public void onClick(View v) {
        // A tapped row sends its stored record under the key "bean", which the detail screen reads
        // in getIntentData.
        AttendanceParent attendanceRecord = null;
        switch (v.getId()) {
            case R.id.rl_goto_school:
                attendanceRecord = gotoSchoolRecord;
                break;
            case R.id.rl_leave_school:
                attendanceRecord = leaveSchoolRecord;
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", attendanceRecord);
        ActivityUtils.startActivityWithBundle(this, AttendanceParentDetailActivity.class, bundle);
    }
}
