/*
 * Drives growth records as a teacher. The class screen is opened from the home tool grid through
 * AttendanceTest helpers, and openFirstChild expands the first class and taps its first child,
 * which starts the records screen. One test adds a record and checks that it shows near the top
 * once the result is handed back. The other swaps the shared OkHttp client so the class list
 * fails, leaves a records screen early, and checks that a reused student row keeps the default
 * avatar.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ClassBean;
import cn.torsalio.kindergarten.bean.StudentBean;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.attendance.AttendanceTest;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.socks.okhttp.plus.OkHttpProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import server.Backend;

/** Growth records: a teacher picks a class and a child, reads the records and adds one. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordTest {

    @Test
    public void teacherAddsARecordThatShowsAtTheTop() {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        openFirstChild(main);
        GrowthItemsActivity records = AppHost.next(GrowthItemsActivity.class);
        assertEquals("王小明", ((TextView) records.findViewById(R.id.common_title)).getText().toString());
        RecyclerView rows = ((PullRecycler) records.findViewById(R.id.pullRecycler_growth_items)).recyclerView;
        // At least three seeded records must load, and their count becomes the baseline for the
        // added one.
        AppHost.waitFor("the records", () -> rows.getAdapter().getItemCount() >= 3);
        int before = rows.getAdapter().getItemCount();

        records.findViewById(R.id.right_text).performClick();
        SendGrowthRecordActivity add = AppHost.next(SendGrowthRecordActivity.class);
        // All four rating bars get four stars, and the remark is filled in before saving.
        for (int id : new int[]{R.id.rb_activities, R.id.rb_meal, R.id.rb_polite, R.id.rb_mood_sleep}) {
            ((RatingBar) add.findViewById(id)).setRating(4);
        }
        ((EditText) add.findViewById(R.id.et_remark)).setText("爱帮助小朋友");
        add.tv_right_text.performClick();
        // The add screen finishes once the save has gone through, with RESULT_OK as its result.
        AppHost.waitFor("the record to be saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Hands that result back to the records screen for the request that started the add
        // screen; the wait below shows that this makes the list reload with one more row.
        shadowOf(records).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        AppHost.waitFor("the new record", () -> rows.getAdapter().getItemCount() == before + 1);
        // The new record is expected at adapter position 1, and scrolling there makes the list
        // bind it so its holder can be read.
        rows.scrollToPosition(1);
        AppHost.waitFor("the top row", () -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("爱帮助小朋友", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_remark_content)).getText().toString());
    }

    @Test
    public void aFailedClassListClosesItsDialogAndALeftRowOrScreenShowsNoOldLoad() {
        AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        OkHttpClient online = OkHttpProxy.getInstance();
        // Swaps the shared client for one that AttendanceTest.offline builds from the working
        // client and a request path, so loading the classes fails; the finally block restores the
        // working client for the steps after it.
        OkHttpProxy.setInstance(AttendanceTest.offline(online, "/health/100602"));
        try {
            AttendanceTest.openFromGrid(main, 3, GrowthRecordClassActivity.class);
            AppHost.waitFor("the failure", () -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("the loading dialog is closed", DialogUtils.isShowing());
        } finally {
            OkHttpProxy.setInstance(online);
        }

        // the teacher leaves a child's records before they arrive
        GrowthRecordClassActivity classes = openFirstChild(main);
        // The records activity is built from the intent that the child tap started, and it is only
        // created before being handed over.
        AttendanceTest.leaveBeforeTheReply(Robolectric.buildActivity(GrowthItemsActivity.class, AppHost.nextIntent()).create());

        // a row starts loading a child's photo, then is reused for a child without one
        StudentBean withPhoto = new StudentBean(), without = new StudentBean();
        withPhoto.setStudentThumb(Backend.BASE_URL + "/files/seed/student.png");
        ClassBean sunflower = new ClassBean();
        sunflower.setItems(new ArrayList<>(Arrays.asList(withPhoto, without)));
        // An adapter over one class whose first student has a photo URL and whose second student
        // has none.
        ClassStudentAdapter rows = new ClassStudentAdapter(classes, new ArrayList<>(Arrays.asList(sunflower)));
        FrameLayout parent = new FrameLayout(classes);
        // A fresh row bound to the first student starts the photo load and is at once rebound to
        // the second student.
        ImageView reused = rows.getRealChildView(0, 1, false, rows.getRealChildView(0, 0, false, null, parent), parent)
                .findViewById(R.id.iv_check_avator);
        // Another fresh row stays on the first student, so its photo showing marks that the load
        // was delivered.
        ImageView kept = rows.getRealChildView(0, 0, false, null, parent).findViewById(R.id.iv_check_avator);
        AppHost.waitFor("the photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The null check guards shadowOf against a row that has no image set yet.
            return kept.getDrawable() != null && shadowOf(kept.getDrawable()).getCreatedFromResId() != R.mipmap.default_avater;
        });
        assertEquals(R.mipmap.default_avater, shadowOf(reused.getDrawable()).getCreatedFromResId());
    }

    /** Opens growth records from the tool grid and taps the first class's first child. */
    private static GrowthRecordClassActivity openFirstChild(MainActivity main) {
        GrowthRecordClassActivity classes = AttendanceTest.openFromGrid(main, 3, GrowthRecordClassActivity.class);
        ExpandableListView list = (ExpandableListView) classes.findViewById(R.id.expanded_classes);
        // Waits until both classes are listed.
        AppHost.waitFor("the classes", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        list.expandGroup(0);
        // Lays out the expanded list's rows so getChildAt can return them; with group 0 expanded,
        // list position 1 is its first child, directly under the group's own row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 0);
        return classes;
    }
}
