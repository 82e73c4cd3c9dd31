/*
 * Exercises the attendance screens opened from cell 2 of the home tab's tool grid, as the teacher
 * and as the parent, against the backend's store. Helpers do the shared steps: pickSecondClass
 * picks from the title's popup class list, and pickDay drives the number-picker date dialog.
 * offline copies the app's OkHttp client with an interceptor that fails chosen paths, and
 * leaveBeforeTheReply waits until no request is running or queued. It then destroys a screen
 * before the main looper delivers the replies. Tests that add records to the store or swap
 * OkHttpProxy's client undo that in finally blocks, so later tests start from the same state.
 */
package cn.torsalio.kindergarten.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.Attendance;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivex.player.SystemMainPlayer;
import com.socks.okhttp.plus.OkHttpProxy;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import server.Backend;

/** Attendance from the home tab's tool grid: the teacher's day summary, marking leave, the parent's day, the video. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    public static <T extends android.app.Activity> T openFromGrid(MainActivity main, int position, Class<T> screen) {
        // The grid is looked up after a wait because the home tab may not be in the view tree yet
        // when login returns.
        AppHost.waitFor("the tool grid", () -> main.findViewById(R.id.gv_tools) != null);
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        // The position is passed as the item id too, and getChildAt relies on the cell having been
        // laid out by the wait above.
        tools.performItemClick(tools.getChildAt(position), position, position);
        return AppHost.next(screen);
    }

    /** Opens the teacher's class list from the title and picks the second class. */
    static void pickSecondClass(AttendanceTeacherActivity summary) {
        // Tapping the title opens the class list as a popup window, found as the latest popup
        // rather than through the activity.
        summary.title.performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.attendance_listView_class);
        // Robolectric does not lay out the popup's ListView, so its rows are created here; without
        // this getChildAt(1) would return null.
        shadowOf(classes).populateItems();
        classes.performItemClick(classes.getChildAt(1), 1, 1);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a day in the date picker that the screen opened. */
    static void pickDay(Calendar day) {
        // The latest dialog must be the date picker, so this is called right after the click that
        // opens it.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(day.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(day.get(Calendar.MONTH) + 1);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_time_ok).performClick();
    }

    /** The app's client, failing the requests whose path starts with one of these, as with no network. */
    public static OkHttpClient offline(OkHttpClient online, String... paths) {
        // The interceptor goes on a copy made by newBuilder, so the client passed in is unchanged
        // and can be put back afterwards.
        return online.newBuilder().addInterceptor(chain -> {
            for (String path : paths) {
                // A prefix match on the encoded path: "/attendance/" fails "/attendance/day" but
                // not "/attendance" without the slash.
                if (chain.request().url().encodedPath().startsWith(path)) {
                    // OkHttp reports an IOException from an interceptor as a failed call, which
                    // reaches the app's failure callback.
                    throw new IOException("no network");
                }
            }
            return chain.proceed(chain.request());
        }).build();
    }

    /** Waits until the screen's requests are answered, then leaves it before the main thread reads the answers. */
    public static void leaveBeforeTheReply(ActivityController<?> screen) {
        long end = System.currentTimeMillis() + 10000;
        // Only the network side is polled here and the main looper is not idled, so finished
        // replies stay queued instead of reaching the screen.
        while (OkHttpProxy.getInstance().dispatcher().runningCallsCount() + OkHttpProxy.getInstance().dispatcher().queuedCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the replies");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        screen.destroy();
        // Idling after destroy() delivers the queued replies to a destroyed screen; the test
        // expects this to pass without a crash.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherSeesTheDaySwitchesClassRefusesAFutureDayAndOpensATile() {
        AppHost.start();
        AttendanceTeacherActivity summary = openFromGrid(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD), 2, AttendanceTeacherActivity.class);
        // A late count of "1" marks that the first class's day has loaded; the other tiles are
        // read only after it appears.
        AppHost.waitFor("the first class's day", () -> text(summary, R.id.tv_late_count).equals("1"));
        assertEquals("向日葵班", summary.title.getText().toString());
        assertEquals("1", text(summary, R.id.tv_normal_count));
        assertEquals("0", text(summary, R.id.tv_notime_count));
        assertEquals("1", text(summary, R.id.tv_notime_count2));
        assertEquals("1", text(summary, R.id.tv_abnormal_count));

        pickSecondClass(summary);
        // Both the title and a tile count are waited on, because the title can change before the
        // second class's day arrives.
        AppHost.waitFor("the second class's day", () -> summary.title.getText().toString().equals("月亮班")
                && text(summary, R.id.tv_earily_count2).equals("1"));
        assertEquals("0", text(summary, R.id.tv_late_count));

        // the picker offers this year at most, so on 31 December no later day can be picked
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The day after today is picked only when it still falls in this year.
        if (tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            summary.tv_right_text.performClick();
            pickDay(tomorrow);
            assertEquals("不能选择未来的日期", ShadowToast.getTextOfLatestToast());
        }

        summary.findViewById(R.id.rl_early).performClick();
        // nextIntent is used instead of next so the extras can be checked before the list screen
        // is brought up.
        Intent early = AppHost.nextIntent();
        assertEquals(NormalAttendanceActivity.class.getName(), early.getComponent().getClassName());
        ArrayList<Attendance> infos = early.getExtras().getParcelableArrayList("infos");
        assertEquals("李多多", infos.get(0).getUserName());
        // launch builds the activity from the same intent, so the list shows the records passed in
        // "infos".
        NormalAttendanceActivity list = AppHost.launch(early);
        RecyclerView rows = ((PullRecycler) list.findViewById(R.id.pullRecycler_attendance_normal)).recyclerView;
        AppHost.waitFor("the student row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        // The row shows the student's name followed by the card number in full-width parentheses.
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
        // The right-hand text switches the list into marking mode, and a later tap submits the
        // marks.
        notSigned.tv_right_text.performClick();
        // Marking mode is recognised by the row's checkbox becoming visible.
        AppHost.waitFor("the mark list", () -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_attendance).getVisibility() == View.VISIBLE);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // leaving the mark list drops the choice, and the row shows it dropped when the list comes back
        notSigned.findViewById(R.id.image_back).performClick();
        notSigned.tv_right_text.performClick();
        AppHost.waitFor("the mark list again", () -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_attendance).getVisibility() == View.VISIBLE);
        // The row tapped before leaving marking mode must come back unchecked.
        assertFalse(((CheckBox) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_attendance)).isChecked());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        notSigned.tv_right_text.performClick();
        // The right-hand text returning to its marking label shows that the submit finished and
        // marking mode ended.
        AppHost.waitFor("the leave", () -> "标记请假".equals(notSigned.tv_right_text.getText().toString()));
        // The stored leave must name the student of the row that was marked.
        assertEquals(2, backend.store.list("attendanceLeaves").getJSONObject(0).getIntValue("studentId"));
        AppHost.waitFor("the leave label", () -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("请假", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_leave_type)).getText().toString());
    }

    @Test
    public void teacherTapsTheTitleAndTilesWhenNothingHasLoaded() {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        OkHttpClient online = OkHttpProxy.getInstance();
        // Both the "/account/100108" path and every "/attendance/" path fail, so the summary opens
        // with nothing loaded.
        OkHttpProxy.setInstance(offline(online, "/account/100108", "/attendance/"));
        try {
            AttendanceTeacherActivity summary = openFromGrid(main, 2, AttendanceTeacherActivity.class);
            // a second summary that the teacher leaves before its failure arrives
            leaveBeforeTheReply(Robolectric.buildActivity(AttendanceTeacherActivity.class, summary.getIntent()).create());
            assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            // The title is tapped with no class list loaded, and the test requires this not to
            // crash.
            summary.title.performClick();
            for (int tile : new int[]{R.id.rl_normal, R.id.rl_early, R.id.rl_abnormal}) {
                // Resetting before each tile makes each assertion see only the toast raised by
                // that tile.
                ShadowToast.reset();
                summary.findViewById(tile).performClick();
                assertEquals("暂无考勤明细", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Restored in finally so later tests get the working client even when an assertion
            // above fails.
            OkHttpProxy.setInstance(online);
        }
    }

    @Test
    public void repliesThatArriveAfterTheTeacherHasLeftAreDropped() {
        Backend backend = AppHost.start();
        AttendanceTeacherActivity summary = openFromGrid(AppHost.login(AppHost.TEACHER, AppHost.PASSWORD), 2, AttendanceTeacherActivity.class);
        AppHost.waitFor("the first class's day", () -> text(summary, R.id.tv_late_count).equals("1"));
        // the class list
        leaveBeforeTheReply(Robolectric.buildActivity(AttendanceTeacherActivity.class, summary.getIntent()).create());
        // the day, on a network slow enough that the teacher leaves after the class list
        OkHttpClient online = OkHttpProxy.getInstance();
        // Every request is parked for half a second, so the day request is still in flight after
        // the class list has been handled.
        OkHttpProxy.setInstance(online.newBuilder().addInterceptor(chain -> {
            LockSupport.parkNanos(500_000_000L);
            return chain.proceed(chain.request());
        }).build());
        try {
            ActivityController<AttendanceTeacherActivity> day = Robolectric.buildActivity(AttendanceTeacherActivity.class, summary.getIntent()).create();
            // classId is set once the class list reply has been handled, which waitFor's idling
            // lets through while the day request stays parked.
            AppHost.waitFor("the class list", () -> day.get().classId != null);
            leaveBeforeTheReply(day);
        } finally {
            OkHttpProxy.setInstance(online);
        }
        // the leave mark, for the second class's not-yet-arrived child
        JSONArray leaves = backend.store.list("attendanceLeaves");
        // The store's leave count before marking; the finally block trims back to it.
        int kept = leaves.size();
        try {
            pickSecondClass(summary);
            AppHost.waitFor("the second class's day", () -> summary.title.getText().toString().equals("月亮班")
                    && text(summary, R.id.tv_notime_count).equals("1"));
            summary.findViewById(R.id.rl_notime).performClick();
            // Built from the intent into a controller instead of through next, so the screen can
            // be destroyed while its submit is in flight.
            ActivityController<NotAttendanceActivity> marks = Robolectric.buildActivity(NotAttendanceActivity.class, AppHost.nextIntent()).setup();
            RecyclerView rows = ((PullRecycler) marks.get().findViewById(R.id.pullRecycler_attendance_normal)).recyclerView;
            marks.get().tv_right_text.performClick();
            AppHost.waitFor("the mark list", () -> rows.findViewHolderForAdapterPosition(0) != null
                    && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_attendance).getVisibility() == View.VISIBLE);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            marks.get().tv_right_text.performClick();
            leaveBeforeTheReply(marks);
            // The leave is still stored although the screen was gone, so only the reply is dropped
            // and not the request.
            assertEquals(kept + 1, leaves.size());
        } finally {
            // Removes every leave added after the kept count, even when an assertion above failed.
            while (leaves.size() > kept) {
                leaves.remove(kept);
            }
        }
    }

    @Test
    public void parentSeesADayWithOnlyAnArrivalAndLeavesBeforeAReply() {
        Backend backend = AppHost.start();
        Calendar arrivalOnly = Calendar.getInstance();
        // Five days back at 08:20, which is the arrival time the screen is expected to show below.
        arrivalOnly.add(Calendar.DAY_OF_MONTH, -5);
        arrivalOnly.set(Calendar.HOUR_OF_DAY, 8);
        arrivalOnly.set(Calendar.MINUTE, 20);
        JSONObject punch = new JSONObject();
        punch.put("studentId", 1);
        punch.put("goOrLeave", 1);
        punch.put("time", arrivalOnly.getTimeInMillis());
        punch.put("temperature", 36.5f);
        // The record is added to the store's live list and removed again in finally.
        backend.store.list("attendanceRecords").add(punch);
        try {
            AttendanceParentActivity day = openFromGrid(AppHost.login(AppHost.PARENT, AppHost.PASSWORD), 2, AttendanceParentActivity.class);
            // The seeded day's departure time marks that today has loaded before another day is
            // picked.
            AppHost.waitFor("today", () -> text(day, R.id.tv_normal_time_out).equals("离园：16:40"));
            day.tv_right_text.performClick();
            pickDay(arrivalOnly);
            AppHost.waitFor("the day with only an arrival", () -> text(day, R.id.tv_normal_time_in).equals("入园：08:20"));
            assertEquals("离园：暂无数据", text(day, R.id.tv_normal_time_out));
            // With no departure record, the departure button is hidden and the departure row
            // cannot be tapped.
            assertEquals(View.GONE, day.findViewById(R.id.bt_attendance_normal_out).getVisibility());
            assertFalse(day.findViewById(R.id.rl_leave_school).isClickable());

            // Another parent screen is destroyed before its reply is delivered, and the test
            // requires this to pass without a crash.
            leaveBeforeTheReply(Robolectric.buildActivity(AttendanceParentActivity.class, day.getIntent()).create());
        } finally {
            backend.store.list("attendanceRecords").remove(punch);
        }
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
        // Three days back is a day the test expects to have no records, so the empty-day hint and
        // toast appear.
        before.add(Calendar.DAY_OF_MONTH, -3);
        pickDay(before);
        AppHost.waitFor("the empty day", () -> day.findViewById(R.id.tv_attendance_tips).getVisibility() == View.VISIBLE);
        assertEquals("当天没有考勤数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, day.findViewById(R.id.rl_goto_school).getVisibility());

        day.tv_right_text.performClick();
        pickDay(Calendar.getInstance());
        // Picking today again must bring the arrival row back and hide the hint.
        AppHost.waitFor("today again", () -> day.findViewById(R.id.rl_goto_school).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, day.findViewById(R.id.tv_attendance_tips).getVisibility());
    }

    @Test
    public void theLeavingRecordPlaysTheLeavingVideo() {
        AppHost.start();
        AttendanceParentActivity day = openFromGrid(AppHost.login(AppHost.PARENT, AppHost.PASSWORD), 2, AttendanceParentActivity.class);
        AppHost.waitFor("today", () -> text(day, R.id.tv_normal_time_out).equals("离园：16:40"));
        // The departure row opens the detail screen for that record.
        day.findViewById(R.id.rl_leave_school).performClick();
        AttendanceParentDetailActivity detail = AppHost.next(AttendanceParentDetailActivity.class);
        assertEquals("16:40", text(detail, R.id.tv_normal_time));
        assertEquals("36.6", text(detail, R.id.tv_temperature));
        detail.findViewById(R.id.video_iv).performClick();
        // Only the intent for the player is checked; the player activity itself is not brought up.
        Intent asked = AppHost.nextIntent();
        assertEquals(SystemMainPlayer.class.getName(), asked.getComponent().getClassName());
        // The extras carry the door and device id that the player is expected to receive for the
        // departure record.
        assertEquals("出", asked.getStringExtra("door"));
        assertEquals("GATE-01", asked.getStringExtra("deviceid"));
    }
}
