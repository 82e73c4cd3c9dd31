/*
 * Two tests of the lesson plan list as the teacher. One opens it from the home tab's tool grid and
 * likes, comments, deletes and opens the add screen; the other seeds the backend's feed list with
 * copies of a plan and launches the list directly. Results are checked in the backend's JSON
 * store, which the tests read and change in place. Every check on the app's network calls goes
 * through AppHost.waitFor, since those calls finish asynchronously.
 */
package cn.torsalio.kindergarten.ui.lessonplan;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.homelandcircle.SendHomelandCircleActivity;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Lesson plans and the cookbook, opened from the home tab's tool grid. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlanTest {

    @Test
    public void teacherReadsLikesCommentsDeletesAndOpensTheAddScreen() {
        // start returns the backend, whose store the test reads to see what the app's calls did.
        Backend backend = AppHost.start();
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        AppHost.waitFor("the tool grid", () -> main.findViewById(R.id.gv_tools) != null);
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        // Item 1 of the tool grid opens the lesson plans.
        tools.performItemClick(tools.getChildAt(1), 1, 1);
        LessonPlanActivity plans = AppHost.next(LessonPlanActivity.class);
        assertEquals("课程计划", plans.title.getText().toString());
        RecyclerView list = ((PullRecycler) plans.findViewById(R.id.pullRecycler_lessonplan)).recyclerView;
        AppHost.waitFor("the lesson plans", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("本周课程：认识颜色和形状", ((TextView) row.findViewById(R.id.tv_lessonplan_content)).getText().toString());

        // The waits below read this same object, so they see the like and comment only because the
        // backend adds them to it in place.
        JSONObject plan = backend.store.find("feeds", "id", 3);
        row.findViewById(R.id.ib_like).performClick();
        AppHost.waitFor("the like", () -> plan.getJSONArray("likes").size() == 1);
        // 101 is the teacher's user id, the same one the second test uses for the teacher's own
        // like.
        assertEquals(101, plan.getJSONArray("likes").getJSONObject(0).getIntValue("userId"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_lessonplan).performClick();
        plans.commentInput.setText("收到");
        plans.sendCommentButton.performClick();
        // The plan already has one comment, so the new one lands at index 1.
        AppHost.waitFor("the comment", () -> plan.getJSONArray("comments").size() == 2);
        // The stored content is the typed text percent-encoded as UTF-8, which is how the app
        // sends it.
        assertEquals("%E6%94%B6%E5%88%B0", plan.getJSONArray("comments").getJSONObject(1).getString("content"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete_lessonplan).performClick();
        // Deleting asks for confirmation, and the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the delete", () -> backend.store.find("feeds", "id", 3) == null);

        plans.image_right.performClick();
        Intent add = AppHost.nextIntent();
        assertEquals(SendHomelandCircleActivity.class.getName(), add.getComponent().getClassName());
        // The default of 0 makes a missing extra fail; 200 is the same value as the feed field of
        // the plans the second test seeds.
        assertEquals(200, add.getIntExtra("fromPage", 0));
    }

    @Test
    public void listComesBackAfterAFailureAndEnterAndUnlikeActOnTheirOwnRow() {
        Backend backend = AppHost.start();
        JSONObject[] plans = new JSONObject[3];
        for (int i = 0; i < 3; i++) {
            // Each copy gets its own fresh likes and comments arrays from parseObject, so a change
            // to one plan's arrays does not touch the others.
            plans[i] = (JSONObject) backend.store.find("feeds", "id", 2).clone();
            plans[i].putAll(JSONObject.parseObject("{\"feed\":200,\"userId\":101,\"likes\":[],\"comments\":[]}"));
            plans[i].put("id", 920 + i);
            // Each plan's time is a millisecond older than the one before, so plans[0] is the
            // newest, then plans[1], then plans[2].
            plans[i].put("dt", System.currentTimeMillis() - i);
            backend.store.list("feeds").add(plans[i]);
        }
        // a reply the app can't read comes first
        plans[0].put("id", "x");
        // the teacher's own like has no name, so the row lists none
        plans[1].getJSONArray("likes").add(JSONObject.parseObject("{\"userId\":101,\"userName\":\"\"}"));
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        LessonPlanActivity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LessonPlanActivity.class).putExtra("fromPage", 200));
        PullRecycler pull = (PullRecycler) screen.findViewById(R.id.pullRecycler_lessonplan);
        AppHost.waitFor("the failure", () -> pull.getVisibility() == View.GONE);
        // Without the unreadable plan, the refresh succeeds and the list shows again.
        backend.store.list("feeds").remove(plans[0]);
        pull.refresh();
        AppHost.waitFor("the lesson plans", () -> pull.recyclerView.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, pull.getVisibility());

        // After the removal, row 0 is plans[1], the newest readable plan.
        View row = pull.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.tv_comment_lessonplan).performClick();
        screen.commentInput.setText("收到");
        // Releasing Enter in the input sends the comment without the send button.
        screen.commentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // the app's own reply toast comes first, so that the unlike's toast below is the latest
        AppHost.waitFor("the comment", () -> plans[1].getJSONArray("comments").size() == 1
                && screen.getString(R.string.comment_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // plans[2] gets no comment, showing the comment went to the row it was opened from.
        assertEquals(0, plans[2].getJSONArray("comments").size());

        // The teacher has already liked this row, so the button unlikes it.
        pull.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_like).performClick();
        AppHost.waitFor("the unlike", () -> screen.getString(R.string.unlike_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, plans[1].getJSONArray("likes").size());
        // Removes the seeded plans, leaving the feed list as it was before the test; plans[0] is
        // already gone.
        backend.store.list("feeds").removeAll(Arrays.asList(plans));
    }
}
