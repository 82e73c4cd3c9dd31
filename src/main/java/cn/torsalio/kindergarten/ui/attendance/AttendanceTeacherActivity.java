/*
 * Shows a teacher the sign-in summary of one class for one day and opens detail lists from it.
 * initComponent asks the presenter for the class list. onClassesLoaded picks the first class,
 * builds the class popup and loads today's attendance. Picking another class in the popup, or a
 * date in the picker, reloads attendance with the current classId and time. onAttendanceLoaded
 * keeps the records with goOrLeave 1 and 2 as goBean and leaveBean, fills the count tiles from
 * them and merges their unusual entries. onClick reads those fields to open a detail screen with a
 * "title" and an "infos" list in the bundle.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Attendance;
import cn.torsalio.kindergarten.bean.AttendanceBean;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendanceTeacherActivity extends BaseMvpActivity implements View.OnClickListener, AttendanceView {


    public Handler handler;
    /**
     * Epoch milliseconds of the day being shown. It is set to now on class load and replaced by a
     * picked date, and every loadAttendanceList call sends it with classId.
     */
    private long time;
    /**
     * Created once in initComponent; showDatePicker attaches a fresh select listener before each
     * show.
     */
    private TimePickerView datePicker;
    private TextView tvNomalCount;
    private TextView tvLateCount;
    private TextView tvNotimeCount;
    private TextView tvNomalCount2;
    private TextView tvEarilyCount2;
    private TextView tvNotimeCount2;
    private TextView tvAbnormalCount;
    private PopupWindow classPopup;
    private RelativeLayout rlAbnormal;
    private RelativeLayout rlNomal;
    private RelativeLayout rlNotime;
    private RelativeLayout rlLate;
    private RelativeLayout rlEarly;
    private RelativeLayout rlNormal2;
    private RelativeLayout rlNotime2;
    /**
     * Holds the unusual entries of both records from the latest load. It stays null until the
     * first load, which is why the abnormal tile checks for null.
     */
    private ArrayList<Attendance> abnormalList;

    /**
     * createPresenter returns this presenter, and the rest of the class casts presenter back to
     * AttendancePresenter to call its load methods.
     */
    public AttendancePresenter newPresenter() {
        return new AttendancePresenter(this);
    }


    /**
     * Looks up the seven count labels and seven clickable tiles; initListener and
     * onAttendanceLoaded use these fields directly.
     */
    protected void findWidgets() {
        tvNomalCount = (TextView) findView(R.id.tv_normal_count);
        tvLateCount = (TextView) findView(R.id.tv_late_count);
        tvNotimeCount = (TextView) findView(R.id.tv_notime_count);
        tvNomalCount2 = (TextView) findView(R.id.tv_normal_count2);
        tvEarilyCount2 = (TextView) findView(R.id.tv_earily_count2);
        tvNotimeCount2 = (TextView) findView(R.id.tv_notime_count2);
        tvAbnormalCount = (TextView) findView(R.id.tv_abnormal_count);

        rlAbnormal = (RelativeLayout) findView(R.id.rl_abnormal);
        rlNomal = (RelativeLayout) findView(R.id.rl_normal);
        rlNotime = (RelativeLayout) findView(R.id.rl_notime);
        rlLate = (RelativeLayout) findView(R.id.rl_late);
        rlEarly = (RelativeLayout) findView(R.id.rl_early);
        rlNormal2 = (RelativeLayout) findView(R.id.rl_normal2);
        rlNotime2 = (RelativeLayout) findView(R.id.rl_notime2);
    }

    @Override
    protected void initListener() {
        rlAbnormal.setOnClickListener(this);
        rlNomal.setOnClickListener(this);
        rlNotime.setOnClickListener(this);
        rlLate.setOnClickListener(this);
        rlEarly.setOnClickListener(this);
        rlNormal2.setOnClickListener(this);
        rlNotime2.setOnClickListener(this);
        title.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
    }

    /**
     * Turns the right-hand text into the filter button, prepares the date picker, then asks the
     * presenter for classes; the reply arrives in onClassesLoaded, which starts the first
     * attendance load.
     */
    protected void initComponent() {
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setText("筛选");
        //展开控件
        datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar now = Calendar.getInstance();
        // The year wheel spans twenty years back to the current year: in year N it runs from N−20
        // to N.
        datePicker.setYearRange(now.get(Calendar.YEAR) - 20, now.get(Calendar.YEAR));
        datePicker.setDate(new Date());
        // The wheels stop at their ends instead of wrapping around.
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);
        ((AttendancePresenter) presenter).loadClassList();
    }

    /**
     * 展开日期选择控件
     */
    private void showDatePicker() {
        // The listener is replaced on each open, so only one is attached at a time.
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A date later than the current instant is rejected with a toast; time keeps its
                // old value and nothing is reloaded.
                if (date.getTime() > System.currentTimeMillis()) {
                    ToastUtils.showToastById(mContext, R.string.error_date);
                } else {
                    // Stored so that a later class switch in the popup reloads the same day.
                    time = date.getTime();
                    ((AttendancePresenter) presenter).loadAttendanceList(classId + "", time);
                }
            }
        });
        datePicker.show();
    }

    /**
     * Set to the first class on load and changed by the popup; it is a String, turned into the
     * request parameter by appending an empty string.
     */
    public String classId;
    private String className;
    /**
     * Assigned in onClassesLoaded before initClassPopup runs, since the popup reads it for its
     * rows and its height.
     */
    private ArrayList<ClassBean> classList;

    /**
     * 创建班级选择弹窗
     */
    public void initClassPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popContentView = inflater.inflate(R.layout.attendance_class_list, null);
        // Measuring with unspecified sizes gives the content its natural width, which becomes the
        // popup width.
        popContentView.measure(0, 0);

        ListView classListView = (ListView) popContentView.findViewById(R.id.attendance_listView_class);

        ItemListAdapter<ClassBean> classListAdapter = new ItemListAdapter<ClassBean>(mContext, R.layout.item_attendance_class) {


            @Override
            public void bindView(ViewHolder holder, ClassBean classBean, int position) {
                holder.setText(R.id.attendance_class_name, classBean.getClassName());
            }
        };
        classListAdapter.setItems(classList);
        classListView.setAdapter(classListAdapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter shows classList as it is, so the clicked position indexes straight
                // into it.
                classId = classList.get(position).getClassId();
                className = classList.get(position).getClassName();
                Drawable drawable = getResources().getDrawable(R.drawable.attendance_arrow);
                // setCompoundDrawables draws nothing without bounds, so the arrow gets its own
                // minimum size before it is placed right of the title.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                title.setCompoundDrawables(null, null, drawable, null);
                title.setText(className);
                classPopup.dismiss();
                ((AttendancePresenter) presenter).loadAttendanceList(classId + "", time);
            }
        });

        // Height grows by 77 px per class on a 250 px base, e.g. three classes give 250 + 3 × 77 =
        // 481 px; the last argument makes the popup focusable.
        classPopup = new PopupWindow(popContentView, popContentView.getMeasuredWidth(), 250 + classList.size() * 77, true);
    }

    private void showClassPopup(View view) {
        // Offsets the popup so it is centred under the title: a 400 px title and a 200 px popup
        // give xoff = 200 − 100 = 100.
        int xoff = title.getWidth() / 2 - classPopup.getWidth() / 2;
        classPopup.setFocusable(true);
        classPopup.setOutsideTouchable(true);
        // An empty background is set because on older platform versions a PopupWindow only closes
        // on outside touches when it has one.
        classPopup.setBackgroundDrawable(new BitmapDrawable());
        classPopup.showAsDropDown(view, xoff, 0);
    }

    @Override
    protected void getIntentData() {

    }

    /**
     * Latest records with goOrLeave 1 and 2; onClick reads their counts and info lists, and a null
     * value means no such record has loaded yet.
     */
    private AttendanceBean goBean;
    private AttendanceBean leaveBean;

    @Override
    public void onAttendanceLoaded(ArrayList<AttendanceBean> beans) {
        abnormalList = new ArrayList<>();
        int abnormalCount = 0;
        for (int i = 0; i < beans.size(); i++) {
            AttendanceBean item = beans.get(i);
            if (item.getGoOrLeave() == 1) {
                goBean = item;
                tvNomalCount.setText(item.getNormalCount() + "");
                tvLateCount.setText(item.getLateCount() + "");
                tvNotimeCount.setText(item.getNoSignCount() + "");
                // The abnormal tile shows the sum of both records' unusual counts, e.g. 2 on the
                // goOrLeave 1 record and 1 on the goOrLeave 2 record show 3.
                abnormalCount += item.getUnusualCount();
                abnormalList.addAll(item.getUnusualInfos());
            } else if (item.getGoOrLeave() == 2) {
                leaveBean = item;
                tvNomalCount2.setText(item.getNormalCount() + "");
                // The early-leave label shows the goOrLeave 2 record's late count, and the
                // rl_early tile opens that record's late list.
                tvEarilyCount2.setText(item.getLateCount() + "");
                tvNotimeCount2.setText(item.getNoSignCount() + "");
                abnormalCount += item.getUnusualCount();
                abnormalList.addAll(item.getUnusualInfos());
            }
        }
        tvAbnormalCount.setText(abnormalCount + "");
    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onClassesLoaded(ArrayList<ClassBean> list) {
        // With an empty list only a toast appears; classPopup stays null, so taps on the title do
        // nothing.
        if (list.size() > 0) {
            classId = list.get(0).getClassId();
            className = list.get(0).getClassName();

            Drawable drawable = getResources().getDrawable(R.drawable.attendance_arrow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            title.setCompoundDrawables(null, null, drawable, null);
            title.setText(className);
            classList = list;
            //加载考勤信息
            time = System.currentTimeMillis();
            ((AttendancePresenter) presenter).loadAttendanceList(classId + "", time);
            // Builds a new popup on each class load so its rows and height match the list just
            // received.
            initClassPopup();
        } else {
            ToastUtils.showToast(this, "您还没有班级！");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.tv_common_title) {
            // The popup exists only once a non-empty class list has loaded.
            if (classPopup != null) {
                showClassPopup(view);
            }

        } else if (id == R.id.tv_right_text) {
            showDatePicker();

        } else if (id == R.id.rl_normal) {
            // Each tile opens its list only when its record has loaded and its count is above
            // zero; otherwise a toast is shown instead of an empty screen.
            if (goBean != null && goBean.getNormalCount() > 0) {
                // The count goes into the title, e.g. a normal count of 5 gives 正常(5人).
                bundle.putString("title", "正常(" + goBean.getNormalCount() + "人)");
                bundle.putParcelableArrayList("infos", goBean.getNormalInfos());
                ActivityUtils.startActivityWithBundle(this, NormalAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_late) {
            if (goBean != null && goBean.getLateCount() > 0) {
                bundle.putString("title", "迟到(" + goBean.getLateCount() + "人)");
                bundle.putParcelableArrayList("infos", goBean.getLateInfos());
                ActivityUtils.startActivityWithBundle(this, NormalAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_notime) {
            if (goBean != null && goBean.getNoSignCount() > 0) {
                bundle.putString("title", "未打卡(" + goBean.getNoSignCount() + "人)");
                bundle.putParcelableArrayList("infos", goBean.getNoSignInfos());
                // Tells NotAttendanceActivity which record the list came from, and it sends this
                // value back when marking leave.
                bundle.putInt("goOrLeave", 1);
                ActivityUtils.startActivityWithBundle(this, NotAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_normal2) {//正常
            if (leaveBean != null && leaveBean.getNormalCount() > 0) {
                bundle.putString("title", "正常(" + leaveBean.getNormalCount() + "人)");
                bundle.putParcelableArrayList("infos", leaveBean.getNormalInfos());
                ActivityUtils.startActivityWithBundle(this, NormalAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_early) {//迟到
            if (leaveBean != null && leaveBean.getLateCount() > 0) {
                bundle.putString("title", "迟到(" + leaveBean.getLateCount() + "人)");
                bundle.putParcelableArrayList("infos", leaveBean.getLateInfos());
                ActivityUtils.startActivityWithBundle(this, NormalAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_notime2) {//未打卡
            if (leaveBean != null && leaveBean.getNoSignCount() > 0) {
                bundle.putInt("goOrLeave", 2);
                bundle.putString("title", "未打卡(" + leaveBean.getNoSignCount() + "人)");
                bundle.putParcelableArrayList("infos", leaveBean.getNoSignInfos());
                ActivityUtils.startActivityWithBundle(this, NotAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        } else if (id == R.id.rl_abnormal) {
            // Opens with the merged entries of both records; here the title count is the list
            // size, not the summed unusual count.
            if (abnormalList != null && abnormalList.size() > 0) {
                bundle.putString("title", "异常(" + abnormalList.size() + "人)");
                bundle.putParcelableArrayList("infos", abnormalList);
                ActivityUtils.startActivityWithBundle(this, NormalAttendanceActivity.class, bundle);
            } else {
                ToastUtils.showToast(this, getString(R.string.no_attendance_detail));
            }
        }

    }

    @Override
    public void onParentLoaded(AttendanceParentBean data) {

    }

    @Override
    public void showLoading(String message) {
        // Loading and error callbacks from the presenter map onto the base dialog and a toast.
        showDialog(message);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToast(mContext, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher1);


    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }
}
