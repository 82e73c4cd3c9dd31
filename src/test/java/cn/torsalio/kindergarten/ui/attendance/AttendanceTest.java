package cn.torsalio.kindergarten.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.Attendance;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.obrivex.player.SystemMainPlayer;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Attendance from the home tab's tool grid: the teacher's day summary, marking leave, the parent's day, the video. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    static <T extends android.app.Activity> T openFromGrid(MainActivity main, int position, Class<T> screen) {
        AppHost.waitFor("the tool grid", () -> main.findViewById(R.id.gv_tools) != null);
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        tools.performItemClick(tools.getChildAt(position), position, position);
        return AppHost.next(screen);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a day in the date picker that the screen opened. */
    static void pickDay(Calendar day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(day.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(day.get(Calendar.MONTH) + 1);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_time_ok).performClick();
    }

    @Test
    public void teacherSeesTheDaySwitchesClassRefusesAFutureDayAndOpensATile() {
        AppHost.start();
        AttendanceTeacherActivity summary = openFromGrid(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD), 2, AttendanceTeacherActivity.class);
        AppHost.waitFor("the first class's day", () -> text(summary, R.id.tv_late_count).equals("1"));
        assertEquals("向日葵班", summary.title.getText().toString());
        assertEquals("1", text(summary, R.id.tv_normal_count));
        assertEquals("0", text(summary, R.id.tv_notime_count));
        assertEquals("1", text(summary, R.id.tv_notime_count2));
        assertEquals("1", text(summary, R.id.tv_abnormal_count));

        summary.title.performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.attendance_listView_class);
        shadowOf(classes).populateItems();
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        AppHost.waitFor("the second class's day", () -> summary.title.getText().toString().equals("月亮班")
                && text(summary, R.id.tv_earily_count2).equals("1"));
        assertEquals("0", text(summary, R.id.tv_late_count));

        // the picker offers this year at most, so on 31 December no later day can be picked
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        if (tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            summary.tv_right_text.performClick();
            pickDay(tomorrow);
            assertEquals("不能选择未来的日期", ShadowToast.getTextOfLatestToast());
        }

        summary.findViewById(R.id.rl_early).performClick();
        Intent early = AppHost.nextIntent();
        assertEquals(NormalAttendanceActivity.class.getName(), early.getComponent().getClassName());
        ArrayList<Attendance> infos = early.getExtras().getParcelableArrayList("infos");
        assertEquals("李多多", infos.get(0).getUserName());
        NormalAttendanceActivity list = AppHost.launch(early);
        RecyclerView rows = ((PullRecycler) list.findViewById(R.id.pullRecycler_attendance_normal)).recyclerView;
        AppHost.waitFor("the student row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("李多多（IC0003）", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_normal_name)).getText().toString());
    }

    @Test
    public void teacherMarksANotSignedStudentOnLeave() {
        Backend backend = AppHost.start();
        AttendanceTeacherActivity summary = openFromGrid(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD), 2, AttendanceTeacherActivity.class);
        AppHost.waitFor("the day", () -> text(summary, R.id.tv_notime_count2).equals("1"));
        summary.findViewById(R.id.rl_notime2).performClick();
        NotAttendanceActivity notSigned = AppHost.next(NotAttendanceActivity.class);
        RecyclerView rows = ((PullRecycler) notSigned.findViewById(R.id.pullRecycler_attendance_normal)).recyclerView;
        notSigned.tv_right_text.performClick();
        AppHost.waitFor("the mark list", () -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_attendance).getVisibility() == View.VISIBLE);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        notSigned.tv_right_text.performClick();
        AppHost.waitFor("the leave", () -> "标记请假".equals(notSigned.tv_right_text.getText().toString()));
        assertEquals(2, backend.store.list("attendanceLeaves").getJSONObject(0).getIntValue("studentId"));
        AppHost.waitFor("the leave label", () -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("请假", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_leave_type)).getText().toString());
    }

    @Test
    public void parentSeesTheChildsDayAnEmptyDayAndTheDayAgain() {
        AppHost.start();
        AttendanceParentActivity day = openFromGrid(AppHost.login(AppHost.PARENT, AppHost.PASSWORD), 2, AttendanceParentActivity.class);
        AppHost.waitFor("today", () -> text(day, R.id.tv_normal_time_in).equals("入园：08:05"));
        assertEquals("离园：16:40", text(day, R.id.tv_normal_time_out));
        assertEquals("IC卡号：IC0001", text(day, R.id.tv_iccard));

        day.tv_right_text.performClick();
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -3);
        pickDay(before);
        AppHost.waitFor("the empty day", () -> day.findViewById(R.id.tv_attendance_tips).getVisibility() == View.VISIBLE);
        assertEquals("当天没有考勤数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, day.findViewById(R.id.rl_goto_school).getVisibility());

        day.tv_right_text.performClick();
        pickDay(Calendar.getInstance());
        AppHost.waitFor("today again", () -> day.findViewById(R.id.rl_goto_school).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, day.findViewById(R.id.tv_attendance_tips).getVisibility());
    }

    @Test
    public void theLeavingRecordPlaysTheLeavingVideo() {
        AppHost.start();
        AttendanceParentActivity day = openFromGrid(AppHost.login(AppHost.PARENT, AppHost.PASSWORD), 2, AttendanceParentActivity.class);
        AppHost.waitFor("today", () -> text(day, R.id.tv_normal_time_out).equals("离园：16:40"));
        day.findViewById(R.id.rl_leave_school).performClick();
        AttendanceParentDetailActivity detail = AppHost.next(AttendanceParentDetailActivity.class);
        assertEquals("16:40", text(detail, R.id.tv_normal_time));
        assertEquals("36.6", text(detail, R.id.tv_temperature));
        detail.findViewById(R.id.video_iv).performClick();
        Intent asked = AppHost.nextIntent();
        assertEquals(SystemMainPlayer.class.getName(), asked.getComponent().getClassName());
        assertEquals("出", asked.getStringExtra("door"));
        assertEquals("GATE-01", asked.getStringExtra("deviceid"));
    }
}
